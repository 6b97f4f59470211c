/*
 * showInfo passes the address and type to TourViewer.openPage, with a fixed title and no title
 * bar.
 */
package app.tour2;

import app.ui.BitmapImage;
import app.ui.nav.NavigationHelper;

public class TourInfo extends NavigationHelper {

   public static void showInfo(final String url, int type, BitmapImage icon, String name) {
      TourViewer.openPage(url, type, "Toureninfo", false);
   }
}
