/*
 * Shows tour pages in an Android dialog that holds a WebView. openPage builds a TourViewer in a
 * background task and shows it on completion, but only when content was resolved. The constructor
 * resolves the content: a file: address containing ".pk" is rendered by TourPage from a template,
 * while an existing file or any non-file address is kept as is. TourDialog loads addresses
 * directly and loads other text as HTML. It intercepts link clicks and wraps the page in a scroll
 * view, optionally under a title bar.
 */
package app.tour2;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.archive.FileOperation;
import app.core.IconLoader;
import app.ui.ProgressToast;
import app.ui.WidgetContract;
import app.ui.nav.NavigationHelper;
import app.ui2.DisplayController2;
import app.util.BackgroundStyle;
import app.util.Logger2;
import app.util.Task;
import app.util.TaskExecutor;

import java.io.UnsupportedEncodingException;

import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.TitleBar;

import shared.onyx.microedition.lcdui.Marker;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.web.MapFileUrl;

import tour.search.TourPage;

import fendelor.apps.common.AppContext;

public class TourViewer {
   /**
    * Any UnsupportedEncodingException from the constructor passes through to the caller.
    */
   public static TourViewer create(String n, int t) throws UnsupportedEncodingException {
      return new TourViewer(n, t);
   }

   /**
    * Kept as given; TourDialog compares it only with 3.
    */
   private final int displayMode;
   private String title;
   private boolean withTitle;
   /**
    * Set only for ".pk" archives; handleUrl relies on it to render detail pages.
    */
   private TourPage archive;
   /**
    * Holds either rendered HTML or an address, and stays null for a missing file, in which case
    * openPage shows nothing.
    */
   private String html;

   private TourViewer(String url, int t) throws UnsupportedEncodingException {
      displayMode = t;
      if ((url.indexOf(".pk") != -1 && url.startsWith("file:"))) {
         archive = new TourPage(url, AppContext.getApp().getTrack().getCurrentTrack());
         // The page is rendered with the current track and with whether a network is available.
         html = archive.renderSearch(MIDlet.hasNetwork(), "tourtpl.html");
      } else {
         if (url.startsWith("file:")) {
            if (FileOperation.existsSafe(url)) {
               html = url;
            }
         } else {
            html = url;
         }
      }
   }

   public void show() {
      // When the dialog built a title bar overlay, that bar is activated instead of the dialog
      // being shown.
      TourDialog dialog = new TourDialog(this);
      if (dialog.overlay != null) {
         dialog.overlay.activate();
      } else
         dialog.show();
   }

   private static class TourDialog extends AlertDialog implements WidgetContract, View.OnClickListener {

      private final TourViewer owner;
      private ScrollView scrollView;
      private WebView webView;
      ImageButton closeButton;
      private TitleBar overlay;

      public TourDialog(TourViewer o) {
         super(MIDlet.getContext());
         setInverseBackgroundForced(true);
         boolean useTitle = o.withTitle;
         owner = o;

         final LinearLayout layout = new LinearLayout(getContext());
         layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
         layout.setOrientation(LinearLayout.HORIZONTAL);

         closeButton = new ImageButton(getContext());
         TextView titleView = new TextView(getContext());
         titleView.setText(o.title);
         int minOffset = DisplayController2.instance.getMinOffset();
         // A minOffset below 270 gets title text size 17 and padding 5, otherwise size 20 and
         // padding 10; the scroll view below also uses minOffset - 10 as its minimum width.
         if (minOffset < 270) {
            titleView.setTextSize(17);
            titleView.setPadding(5, 0, 0, 0);
         } else {
            titleView.setTextSize(20);
            titleView.setPadding(10, 0, 0, 0);
         }

         closeButton.setImageBitmap(IconLoader.loadIconFor(IconLoader.defaults.tileCentered, BackgroundStyle.WHITE, "exit.svg").mBitmap);
         closeButton.setBackgroundColor(Color.WHITE);
         closeButton.setPadding(0, 0, 10, 0);
         closeButton.setOnClickListener(this);


         // Cancelable lets the dialog close without the close button.
         setCancelable(true);
         if (webView == null) {
            webView = new WebView(MIDlet.getContext());
            final WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
               private boolean handleUrl(String url) {
                  try {
                     if (url.startsWith("apemap://")) {
                        AppContext.getApp().setConnection(new MapFileUrl(url));
                        close();
                        return true;
                     } else {
                        // Other links are rendered as archive detail pages and opened in a second
                        // viewer. If no detail page exists, the link opens externally. When there
                        // is no archive, the exception is logged and false lets the WebView load
                        // the link itself.
                        String page = owner.archive.renderDetail(MIDlet.hasNetwork(), url);
                        if (page != null) {
                           // mode 3: zoomable page without scroll frame
                           openPage(page, 3, "Detailbild", false);
                           return true;
                        } else {
                           AppContext.getApp().getMidlet().openUrl(url);
                           return true;
                        }
                     }

                  } catch (Exception ex) {
                     Logger2.error("Fehler", ex);
                     return false;
                  }
               }

               @Override
               public boolean shouldOverrideUrlLoading(WebView view, String url) {
                  // Callback used by older platform versions; newer ones use the request variant
                  // below.
                  return handleUrl(url);
               }

               @TargetApi(Build.VERSION_CODES.N)
               @Override
               public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                  // When handleUrl declines, the default handling is called and false lets the
                  // WebView load the address itself.
                  if (!handleUrl(request.getUrl().toString())) {
                     super.shouldOverrideUrlLoading(view, request);
                     return false;
                  } else {
                     return true;
                  }
               }
            });
         }
         // A page from a file or the web is loaded from its address. Other content is loaded as
         // HTML data with the asset folder as base, so relative links inside the page resolve to
         // bundled assets.
         if (owner.html.startsWith("file:") || owner.html.startsWith("http"))
            webView.loadUrl(owner.html);
         else
            webView.loadDataWithBaseURL("file:///android_asset/www/", owner.html, "text/html", "UTF-8", null);

         // Mode 3 makes both the page and the window transparent, allows pinch zoom with no
         // on-screen zoom buttons, and uses the WebView itself as the dialog content.
         if (owner.displayMode == 3) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            setView(webView);
         } else {
            // Other modes wrap the page in a white scroll view. With a title, a TitleBar holds the
            // scroll view, and show() activates that bar instead of the dialog.
            scrollView = new ScrollView(getContext());
            scrollView.addView(webView);
            scrollView.setMinimumWidth(minOffset - 10);
            scrollView.setBackgroundColor(Color.WHITE);
            if (useTitle) {
               overlay = createOverlay(scrollView, o.title, "");
            } else
               setView(scrollView);
         }
      }

      private TitleBar createOverlay(View v, String title, String icon) {
         // The bar returns the given icon name, ignores anchors and search text, and reports the
         // menu as opened.
         final TitleBar bar = new TitleBar(title, false, false, false, this) {
            @Override
            public String getIconName() {
               return icon;
            }

            @Override
            public void setAnchor(Marker marker) {

            }

            @Override
            public boolean openMenu() {
               return true;
            }

            @Override
            public void onSearchText(String text) {

            }
         };
         bar.addView(v);
         return bar;
      }

      @Override
      public void close() {
         if (webView != null) {
            webView = null;
         }
         super.dismiss();
      }

      @Override
      public void attachTo(WidgetContract widget, int index, app.util.LayoutOptions p) {
         // This dialog cannot be attached to another widget; the call always throws.
         throw new RuntimeException("Not implemented!");
      }

      @Override
      public Object getView() {
         return this;
      }

      @Override
      public void dismiss() {
      }

      @Override
      public boolean isShown() {
         return isShowing();
      }

      @Override
      public void onShow() {

      }

      @Override
      public void onHide() {

      }

      @Override
      public Widget getWidget() {
         return null;
      }

      @Override
      public void invalidate() {
         throw new RuntimeException("Not implemented!");
      }

      @Override
      public Visualisation getVisualisationMode() {
         return null;
      }

      @Override
      public String getWidgetId() {
         return null;
      }

      @Override
      public Object getContentView() {
         // Null in mode 3, where no scroll view is built.
         return scrollView;
      }

      @Override
      public void setTicker(ProgressToast ticker) {

      }

      @Override
      public boolean onSearchRequested() {
         return true;
      }

      @Override
      public void onClick(View v) {
         // The close button closes the dialog and returns the display to the main canvas.
         if (v == closeButton) {
            close();
            DisplayController2.getScreen().setCurrent(DisplayController2.instance.canvas);
         }
      }

      private boolean firstCreate = true;

      @Override
      protected void onCreate(Bundle savedInstanceState) {
         // The base onCreate runs only on the first call; later calls skip it.
         if (firstCreate) {
            firstCreate = false;
            super.onCreate(savedInstanceState);
         }

      }

      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Back closes the dialog, and the menu and search keys open the "OVERVIEW" link; in every
         // case the key still goes on to the base handler.
         if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
         } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
            NavigationHelper.handleLink("OVERVIEW");
         }
         return super.onKeyDown(keyCode, event);
      }
   }

   public static void openPage(final String pageHtml, final int mode, final String title, final boolean withTitle) {
      // The viewer is built in init and shown in complete; an error is logged, and a viewer whose
      // html is null is not shown.
      TaskExecutor.executeDefault(new Task() {
         TourViewer viewer = null;

         @Override
         public void init() throws UnsupportedEncodingException {
            viewer = create(pageHtml, mode);
            // Title and withTitle must be set before show(), because TourDialog reads them in its
            // constructor.
            viewer.title = title;
            viewer.withTitle = withTitle;
         }

         @Override
         public void complete() {
            if (this.error == null) {
               if (viewer.html != null) viewer.show();
            } else Logger2.error("ERR:", this.error);
         }
      });
   }
}
