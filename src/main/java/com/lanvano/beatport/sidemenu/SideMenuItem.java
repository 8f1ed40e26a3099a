/*
 * Immutable description of one side menu row: its label, normal and selected icons, the navigation
 * event it triggers, whether it accepts clicks, and its indent level. Items are made only through
 * SideMenuItemBuilder, whose setters chain and whose createSideMenuItem copies the current values.
 */
package com.lanvano.beatport.sidemenu;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public class SideMenuItem {
   @StringRes
   public final int labelRes;
   @DrawableRes
   public final int icon;
   @DrawableRes
   public final int selectedIcon;
   public final MainContentNavigationEvent navigationEvent;
   public final boolean enabled;
   /**
    * Multiplied by tab_level_spacing for the left padding; 0 also picks the semibold font in the
    * adapter.
    */
   public final int tabLevel;

   private SideMenuItem(@StringRes int labelRes, @DrawableRes int icon, @DrawableRes int selectedIcon,
                        MainContentNavigationEvent navigationEvent, Boolean enabled, int tabLevel) {
      this.labelRes = labelRes;
      this.icon = icon;
      this.selectedIcon = selectedIcon;
      this.navigationEvent = navigationEvent;
      this.enabled = enabled;
      this.tabLevel = tabLevel;
   }

   public static class SideMenuItemBuilder {
      @StringRes
      private int labelRes;
      @DrawableRes
      private int icon;
      @DrawableRes
      private int selectedIcon;
      private MainContentNavigationEvent navigationEvent;
      /**
       * The defaults give an enabled top-level row; an unset label and icons stay 0 and the
       * navigation event stays null.
       */
      private Boolean enabled = true;
      private int tabLevel = 0;

      public SideMenuItemBuilder setLabelRes(@StringRes int labelRes) {
         this.labelRes = labelRes;
         return this;
      }

      public SideMenuItemBuilder setIcon(@DrawableRes int icon, @DrawableRes int selectedIcon) {
         this.icon = icon;
         this.selectedIcon = selectedIcon;
         return this;
      }

      public SideMenuItemBuilder setNavigationEvent(MainContentNavigationEvent navigationEvent) {
         this.navigationEvent = navigationEvent;
         return this;
      }

      public SideMenuItemBuilder setEnabled(Boolean enabled) {
         this.enabled = enabled;
         return this;
      }

      public SideMenuItemBuilder setTabLevel(int tabLevel) {
         this.tabLevel = tabLevel;
         return this;
      }

      /**
       * Can be called again after more setters; each call makes a separate item from the builder's
       * values at that moment.
       */
      public SideMenuItem createSideMenuItem() {
         return new SideMenuItem(labelRes, icon, selectedIcon, navigationEvent, enabled, tabLevel);
      }
   }
}
