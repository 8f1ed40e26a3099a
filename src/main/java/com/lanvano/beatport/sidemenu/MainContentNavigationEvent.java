/*
 * Carries a navigation target for the main content and whether the move came from going back; the
 * one-argument constructor always marks it as a forward move.
 */
package com.lanvano.beatport.sidemenu;

import com.lanvano.beatport.landingpage.LandingPageManager;

public class MainContentNavigationEvent {
   public LandingPageManager.NavigationLocation navigationType;
   public boolean backEvent;

   public MainContentNavigationEvent(LandingPageManager.NavigationLocation navigationType, boolean backEvent) {
      this.navigationType = navigationType;
      this.backEvent = backEvent;
   }

   public MainContentNavigationEvent(LandingPageManager.NavigationLocation navigationType) {
      this.navigationType = navigationType;
      this.backEvent = false;
   }
}
