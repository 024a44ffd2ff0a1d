/*
 * A compound row view that inflates its own layout into itself and fills a name and two subtitles
 * from XML attributes in its constructor. Callers reach the expandable menu, the item row and the
 * button through getters. The setters look their TextView up again on every call rather than
 * caching it.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel_mface.R;
import com.xiaomi.drawable.Styleables;

public class MiliRulesItemView extends LinearLayout {

    protected View itemView = null ;
    protected ExpandableMenu expandableMenu = null;
    protected TextView miliButton= null;
 
    public MiliRulesItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.mili_rule_list_item, this);
        
        expandableMenu = (ExpandableMenu)findViewById(R.id.expandable_item);
        itemView=findViewById(R.id.get_mili_rules_item);
        miliButton=(TextView)findViewById(R.id.get_mili_btn);
        // Attributes are read by position in Styleables.MILI_RULES_ITEM_ATTRS: indices 0 to 2 are
        // texts, and 6 and 7 are visibility codes. The order of that array must stay in step with
        // these indices.
        TypedArray a = context.obtainStyledAttributes(attrs,
                Styleables.MILI_RULES_ITEM_ATTRS);

        
        setBuddyName(a
                .getString(0));
        setSubtitle(a
                .getString(1)
               );
        setSubtitleDown(a
               .getString(2)
               );
        
        // A missing attribute yields 8, which toVisibility maps to GONE, so both subtitles stay
        // hidden unless the XML sets 0 or 1.
        setSubtitleVisibility(toVisibility(a.getInteger(
                6, 8)));
        setSubtitleDownVisibility(toVisibility(a.getInteger(
                7, 8)));
        
        // The TypedArray must be recycled after all reads, so no attribute may be read after this
        // line.
        a.recycle();
    }

    /**
     * Maps attribute codes to View constants: 0 falls out of the switch to VISIBLE, 1 gives
     * INVISIBLE, and any other value, such as 8 or -1, gives GONE.
     */
    private int toVisibility(int visibility) {
        switch (visibility) {
        default:
            return View.GONE;
        case 1:
            return View.INVISIBLE;
        case 0:
        }
        return View.VISIBLE;
    }
    
    public View getItemView(){
    	return itemView;
    }
    
    public void setSubtitleDownVisibility(int visibility)
    {
      ((TextView)findViewById(R.id.subtitle_down_mili)).setVisibility(visibility);
    }
    
    public void setBuddyName(CharSequence name)
    {
      ((TextView)findViewById(R.id.buddy_name_view_mili)).setText(name);
    }
    
    public ExpandableMenu getExpandableMenu(){
        return expandableMenu;
    }
    
    public void setSubtitleVisibility(int visibility)
    {
      ((TextView)findViewById(R.id.subtitle_mili)).setVisibility(visibility);
    }
    
    public void setSubtitle(CharSequence subtitle)
    {
      ((TextView)findViewById(R.id.subtitle_mili)).setText(subtitle);
    }
    
    public TextView getMiliButton(){
    	return miliButton;
    }
    
    public void setSubtitleDown(CharSequence subtitle)
    {
      TextView subtitleView = (TextView)findViewById(R.id.subtitle_down_mili);
      // In the layout editor's preview the text is set plainly and SmileyParser is skipped. At run
      // time SmileyParser formats it.
      if (isInEditMode())
        subtitleView.setText(subtitle);
      else
        SmileyParser.setSmileyText(subtitleView, subtitle);
    }
}
