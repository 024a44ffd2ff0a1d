/*
 * Loads the POI list of one city on a worker thread, cache first and then network. The cached JSON
 * stored under "poi_list_city_id_" plus the city id is published as progress. LbsUtils.getPoiList
 * then fetches a fresh list, which is cached when it has POIs and returned to onPostExecute. Both
 * results pass through showPoiList, which acts only while that city is still the selected one.
 */
package com.xiaomi.channel.lbs;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.xiaomi.channel.common.cache.DiskCache;
import com.xiaomi.channel.common.cache.DiskCacheEditor;
import com.xiaomi.channel.common.cache.DiskCacheSnapshot;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

class PoiListLoader extends AsyncTask<Void, LbsUtils.PoiListGotten, LbsUtils.PoiListGotten> {
        final NearbyLocationListActivity activity;
        /**
         * Key for both the disk entry and poiCache. For example, city 42 uses the entry
         * "poi_list_city_id_42".
         */
        final Long cityId;

        PoiListLoader(NearbyLocationListActivity activity, Long cityId) {
            this.activity = activity;
            this.cityId = cityId;
        }

        @Override
        protected void onProgressUpdate(LbsUtils.PoiListGotten... progress) {
            onPoiListProgress(progress);
        }

        @Override
        protected LbsUtils.PoiListGotten doInBackground(Void... voids) {
            return loadPoiList(voids);
        }

        @Override
        protected void onPostExecute(LbsUtils.PoiListGotten result) {
            onPoiListLoaded(result);
        }

        /**
         * Returns the cached result for this city, or null when there is no cache, no entry or no
         * stream, or on an I/O error. The entry is read through an editor taken from its snapshot,
         * which is committed after the read.
         */
        private LbsUtils.PoiListGotten readPoiListFromCache() {
            LbsUtils.PoiListGotten poiListFromCache = null;

            DiskCacheSnapshot snapshotEntry = null;
            DiskCacheEditor snapshot = null;
            InputStream stream = null;
            try {
                DiskCache cache = NearbyLocationListActivity.getDiskCache();
                snapshotEntry = (cache == null ? null : cache.get("poi_list_city_id_" + cityId));
                snapshot = (snapshotEntry == null ? null : snapshotEntry.edit());
                stream = (snapshot == null ? null : snapshot.newInputStream(0));

                if (stream != null) {
                    List<String> lines = IOUtils.readLines(stream);
                    // readLines drops the line breaks, so they are rejoined with "\n" before
                    // parsing.
                    String bufferAsString = Joiner.on("\n").join(lines);
                    poiListFromCache = new Gson().fromJson(bufferAsString, LbsUtils.PoiListGotten.class);
                    IOUtils.closeQuietly(stream);
                    // The stream is nulled once closed, so the finally block closes only what the
                    // try left open.
                    stream = null;
                }

                if (snapshot != null) {
                    snapshot.commit();
                    // A committed editor is nulled, so finally aborts it only when an exception
                    // came first.
                    snapshot = null;
                }
            } catch (IOException e) {
                MyLog.e("readPoiListFromCache ", e);
            } finally {
                IOUtils.closeQuietly(stream);
                IOUtils.closeQuietly(snapshotEntry);

                try {
                    if (snapshot != null) {
                        snapshot.abort();
                    }
                } catch (IOException e) {
                    MyLog.e("readPoiListFromCache ", e);
                }
            }

            return poiListFromCache;
        }

        /**
         * Writes the whole result as one JSON value under this city's key. On an I/O error the
         * error is logged, and the editor is aborted instead of committed.
         */
        private void writePoiListToCache(LbsUtils.PoiListGotten gotten) {
            DiskCacheEditor editor = null;
            OutputStream stream = null;
            try {
                DiskCache cache = NearbyLocationListActivity.getDiskCache();
                editor = (cache == null ? null : cache.edit("poi_list_city_id_" + cityId));
                stream = (editor == null ? null : editor.newOutputStream(0));
                if (stream != null) {
                    IOUtils.write(new Gson().toJson(gotten), stream);
                    stream.flush();
                    IOUtils.closeQuietly(stream);
                    stream = null;
                }

                if (editor != null) {
                    editor.commit();
                    editor = null;
                }
            } catch (IOException e) {
                MyLog.e("writePoiListToCache ", e);
            } finally {
                IOUtils.closeQuietly(stream);
                try {
                    if (editor != null) {
                        editor.abort();
                    }
                } catch (IOException e) {
                    MyLog.e("writePoiListToCache ", e);
                }
            }
        }

        private void showPoiList(LbsUtils.PoiListGotten gotten) {
            // A result for a city that is no longer selected is dropped entirely, error toast
            // included, so a slow load cannot change another city's view. cityId is unboxed here
            // and must be non-null.
            if (activity.selectedCityId == cityId.longValue()) {
                if (gotten == null || gotten.pois == null) {
                    if (gotten != null) {
                        Toast.makeText(activity, gotten.errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Replaces the city's entry in poiCache, so fresh data overwrites the cached
                    // copy shown earlier. An error result leaves that copy in place.
                    activity.poiCache.put(cityId, gotten.pois);
                    activity.poiAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * The cached list is published before the network call. Only a network result with a
         * non-null POI list is written back, so errors never replace a good cached entry.
         */
        protected LbsUtils.PoiListGotten loadPoiList(Void... voids) {
            LbsUtils.PoiListGotten gotten = readPoiListFromCache();
            if (gotten != null) {
                publishProgress(gotten);
            }

            gotten = LbsUtils.getPoiList(activity, cityId);

            if (gotten != null && gotten.pois != null) {
                writePoiListToCache(gotten);
            }
            return gotten;
        }

        protected void onPoiListLoaded(LbsUtils.PoiListGotten result) {
            showPoiList(result);
        }

        protected void onPoiListProgress(LbsUtils.PoiListGotten... progress) {
            // publishProgress passes exactly one value, so only index 0 is read.
            showPoiList(progress[0]);
        }
    }
