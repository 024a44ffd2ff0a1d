/*
 * Loads the city list for NearbyLocationListActivity on a worker thread, first from the disk cache
 * and then from the network. doInBackground reads the cached JSON stored under "city_list_key" and
 * publishes it as progress, so the UI thread can fill the list before the network answers. It then
 * fetches fresh cities through LbsUtils.getCities, caches any result that has a city list, and
 * returns the result to onPostExecute. Both the progress value and the final result pass through
 * showCities, which swaps in the activity's cities and may select the first one.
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

class CitiesLoader extends AsyncTask<Void, LbsUtils.CitiesGotten, LbsUtils.CitiesGotten> {

        final NearbyLocationListActivity activity;

        CitiesLoader(NearbyLocationListActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onProgressUpdate(LbsUtils.CitiesGotten... progress) {
            onCitiesProgress(progress);
        }

        @Override
        protected LbsUtils.CitiesGotten doInBackground(Void... voids) {
            return loadCities(voids);
        }

        @Override
        protected void onPostExecute(LbsUtils.CitiesGotten result) {
            onCitiesLoaded(result);
        }

        /**
         * Returns the cached result, or null when there is no cache, no entry or no stream, or
         * when an I/O error occurs. The entry is read through an editor taken from its snapshot,
         * and that editor is committed once the read is done.
         */
        private LbsUtils.CitiesGotten readCitiesFromCache() {
            LbsUtils.CitiesGotten citiesFromCache = null;

            DiskCacheSnapshot snapshotEntry = null;
            DiskCacheEditor snapshot = null;
            InputStream stream = null;
            try {
                DiskCache cache = NearbyLocationListActivity.getDiskCache();
                snapshotEntry = (cache == null ? null : cache.get("city_list_key"));
                snapshot = (snapshotEntry == null ? null : snapshotEntry.edit());
                stream = (snapshot == null ? null : snapshot.newInputStream(0));

                if (stream != null) {
                    List<String> lines = IOUtils.readLines(stream);
                    // readLines strips the line breaks, so they are put back with "\n" before Gson
                    // parses the text.
                    String bufferAsString = Joiner.on("\n").join(lines);
                    citiesFromCache = new Gson().fromJson(bufferAsString, LbsUtils.CitiesGotten.class);
                    IOUtils.closeQuietly(stream);
                    // Nulling the stream after closing it leaves the finally block with only what
                    // the try did not finish.
                    stream = null;
                }

                if (snapshot != null) {
                    snapshot.commit();
                    // After a commit the editor is nulled, so the abort in finally runs only when
                    // an exception came before the commit.
                    snapshot = null;
                }
            } catch (IOException e) {
                MyLog.e("readCitiesFromCache ", e);
            } finally {
                IOUtils.closeQuietly(stream);
                IOUtils.closeQuietly(snapshotEntry);

                try {
                    if (snapshot != null) {
                        snapshot.abort();
                    }
                } catch (IOException e) {
                    MyLog.e("readCitiesFromCache ", e);
                }
            }

            return citiesFromCache;
        }

        /**
         * Writes the whole result as one JSON value under the same key readCitiesFromCache uses.
         * On an I/O error the error is logged, and the editor is aborted instead of committed.
         */
        private void writeCitiesToCache(LbsUtils.CitiesGotten gotten) {
            DiskCacheEditor editor = null;
            OutputStream stream = null;
            try {
                DiskCache cache = NearbyLocationListActivity.getDiskCache();
                editor = (cache == null ? null : cache.edit("city_list_key"));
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
                MyLog.e("writeCitiesToCache ", e);
            } finally {
                IOUtils.closeQuietly(stream);
                try {
                    if (editor != null) {
                        editor.abort();
                    }
                } catch (IOException e) {
                    MyLog.e("writeCitiesToCache ", e);
                }
            }
        }

        /**
         * A null result changes nothing. A result without cities only shows its errorMessage as a
         * toast and keeps the current list, so a shown cached list survives a failed fetch.
         */
        private void showCities(LbsUtils.CitiesGotten gotten) {
            if (gotten == null || gotten.cities == null) {
                if (gotten != null) {
                    Toast.makeText(activity, gotten.errorMessage, Toast.LENGTH_SHORT).show();
                }
            } else {
                activity.cities = gotten.cities;
                activity.cityAdapter.notifyDataSetChanged();
                // Row 0 is checked and selected only when the list is non-empty and selectedCityId
                // is negative. Otherwise the current selection is left as it is.
                if (activity.cities.size() > 0 && activity.selectedCityId < 0) {
                    activity.cityList.setItemChecked(0, true);
                    activity.selectCity(0);
                }
            }
        }

        /**
         * The cached copy, if any, is published before the network call. Only a network result
         * with a non-null city list is written back, so an error result never replaces a good
         * cached entry.
         */
        protected LbsUtils.CitiesGotten loadCities(Void... voids) {
            LbsUtils.CitiesGotten gotten = readCitiesFromCache();
            if (gotten != null) {
                publishProgress(gotten);
            }

            gotten = LbsUtils.getCities(activity);

            if (gotten != null && gotten.cities != null) {
                writeCitiesToCache(gotten);
            }
            return gotten;
        }

        protected void onCitiesLoaded(LbsUtils.CitiesGotten result) {
            showCities(result);
        }

        protected void onCitiesProgress(LbsUtils.CitiesGotten... progress) {
            // publishProgress is called with exactly one value, so only index 0 is read.
            showCities(progress[0]);
        }
    }
