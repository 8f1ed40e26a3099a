/*
 * Shows SideMenuItem entries as list rows, each styled from its item and from one selected index.
 * getView reuses rows through a ViewHolder stored in the view's tag. A tap on a row goes to
 * onItemClicked, which asks the listener and moves the highlight only when the listener returns
 * true. setSelectedIndex redraws the list only when the index really changes, and a navigation
 * location can also be turned into an index by searching the items.
 */
package com.lanvano.beatport.sidemenu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.landingpage.LandingPageManager;
import com.lanvano.beatport.utils.RippleView;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class SideMenuAdapter extends ArrayAdapter<SideMenuItem> {
   private final LayoutInflater layoutInflater;
   /**
    * -1 means no row is highlighted; other values are adapter positions starting at 0.
    */
   private int selectedIndex = -1;
   private final Context context;
   /**
    * The default listener accepts every click, so until one is set each enabled row becomes
    * selected when tapped.
    */
   private OnMenuItemSelectedListener menuItemSelectedListener = new OnMenuItemSelectedListener() {
      @Override
      public boolean onMenuItemSelected(SideMenuItem item, int position) {
         return true;
      }
   };

   public SideMenuAdapter(Context context, int resource) {
      super(context, resource);
      this.context = context;
      layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   @Override
   public View getView(final int position, View view, ViewGroup parent) {
      ViewHolder viewHolder;

      if (view != null) {
         viewHolder = (ViewHolder) view.getTag();
      } else {
         view = layoutInflater.inflate(R.layout.side_menu_list_item, parent, false);
         // The holder is made once per inflated row, and the click handler reads holder.position
         // at click time because the row can later be reused for a different position.
         final ViewHolder holder = new ViewHolder(view);
         ((RippleView) view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onItemClicked(holder.position, v);
            }
         }, true);

         viewHolder = holder;
         view.setTag(viewHolder);
      }
      viewHolder.position = position;

      SideMenuItem sideMenuItem = getItem(position);

      viewHolder.item_title.setText(context.getString(sideMenuItem.labelRes));

      // The indent grows with tabLevel: if tab_level_spacing gave 16 px, a tabLevel of 1 gets 16
      // px of left padding and level 0 gets none.
      int paddingLeft = sideMenuItem.tabLevel * context.getResources().getDimensionPixelOffset(R.dimen.tab_level_spacing);
      viewHolder.item_title.setPadding(paddingLeft, viewHolder.item_title.getPaddingTop(),
          viewHolder.item_title.getPaddingRight(), viewHolder.item_title.getPaddingBottom());

     if(sideMenuItem.tabLevel == 0)
     {
        Typeface typeface = TypefaceUtils.load(getContext().getAssets(), "fonts/SourceSansPro-Semibold.otf");
        viewHolder.item_title.setTypeface(typeface);

     } else {
        Typeface typeface = TypefaceUtils.load(getContext().getAssets(), "fonts/SourceSansPro-Regular.otf");
        viewHolder.item_title.setTypeface(typeface);
     }

      // Each branch sets both the colour and the icon, since a reused row may still carry the
      // other state's styling.
      if (selectedIndex == position) {
         viewHolder.item_title.setTextColor(getContext().getResources().getColor(R.color.beatport_primary_green));
         viewHolder.item_title.setCompoundDrawablesWithIntrinsicBounds(sideMenuItem.selectedIcon, 0, 0, 0);

         // mutate() keeps the green filter on this row's drawable rather than on every other use
         // of the same icon resource.
         viewHolder.item_title.getCompoundDrawables()[0].mutate().setColorFilter(context.getResources().getColor(R.color.beatport_primary_green), PorterDuff.Mode.SRC_IN);
      } else {
         viewHolder.item_title.setTextColor(getContext().getResources().getColor(R.color.subtitle_grey));
         viewHolder.item_title.setCompoundDrawablesWithIntrinsicBounds(sideMenuItem.icon, 0, 0, 0);
         viewHolder.item_title.getCompoundDrawables()[0].mutate().clearColorFilter();
      }

      // Disabled rows are also ignored by onItemClicked; here they are only greyed out.
      if (sideMenuItem.enabled) {
         view.setEnabled(true);
         view.setBackgroundColor(getContext().getResources().getColor(android.R.color.white));
      } else {
         view.setEnabled(false);
         view.setBackgroundColor(getContext().getResources().getColor(R.color.light_gray));
      }

      return view;
   }

   private void onItemClicked(int position, View view) {
      SideMenuItem item = getItem(position);

      // Disabled items never reach the listener and never change the selection.
      if (item.enabled == false) {
         /* don't do anything */
      } else if (menuItemSelectedListener.onMenuItemSelected(item, position)) {
         setSelectedIndex(position);
      }
   }

   public void setSelectedIndex(int selectedIndex) {

      // Setting the same index again does nothing, which avoids a needless full redraw.
      if (selectedIndex != this.selectedIndex) {
         this.selectedIndex = selectedIndex;
         this.notifyDataSetChanged();
      }
   }
   /**
    * Picks the first item whose event targets the given location; if none matches, such as a
    * location not in the menu, the highlight is cleared to -1.
    */
   public void setSelectedIndex(LandingPageManager.NavigationLocation navigationLocation) {
      for (int i = 0; i < this.getCount(); i++) {
         MainContentNavigationEvent navigationEvent = getItem(i).navigationEvent;
         if (navigationEvent.navigationType == navigationLocation) {
            setSelectedIndex(i);
            return;
         }
      }
      setSelectedIndex(-1);
   }

   public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
      menuItemSelectedListener = listener;
   }

   static class ViewHolder {
      @Bind(R.id.menu_item_title)
      TextView item_title;

      int position;

      public ViewHolder(View view) {
         ButterKnife.bind(this, view);
      }
   }

   interface OnMenuItemSelectedListener {
      boolean onMenuItemSelected(SideMenuItem item, int position);
   }
}
