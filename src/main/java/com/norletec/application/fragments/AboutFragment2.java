/*
 * Shows an about screen: a version line in a TextView and a fixed HTML page in a WebView whose
 * text size depends on whether the device counts as a tablet. getInstance hands out one lazily
 * created fragment kept in a static field. onCreateView inflates the layout and calls initViews to
 * fill the views. onDestroyView drops the view references, and onDestroy empties the static field
 * only if it still points at this fragment. onResume reports the screen to the tracking helper.
 */
package com.norletec.application.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norletec.application.R;
import com.norletec.application.utils.AppHelper;

/**
 * Shared single instance. Its rootView is built in onCreateView and released in onDestroyView, so
 * the views are rebuilt whenever the host needs them again.
 */
public class AboutFragment2 extends Fragment {

    View rootView;
    /**
     * Set by getInstance and cleared in onDestroy; while it is set, every getInstance call returns
     * this same object.
     */
    static AboutFragment2 instance;
    TextView versionText;
    WebView webView;
    /**
     * CSS keyword spliced into the page's font-size rule; if isTablet throws, it keeps its
     * previous value ("medium" on first use).
     */
    String fontSize = "medium";
    boolean largeText;
    RelativeLayout headerLayout;


    /**
     * Lazily creates the shared fragment; after onDestroy clears the field, the next call builds a
     * fresh one.
     */
    public static AboutFragment2 getInstance() {
        if (instance == null) {
            instance = new AboutFragment2();
        }
        return instance;
    }


    private void initViews() {

        try {
            // A tablet gets "x-large" and anything else "medium", which becomes e.g. "font-size:
            // x-large;" in the body style below.
            largeText = AppHelper.isTablet(getActivity());
            if (largeText) {
                fontSize = "x-large";
            } else {
                fontSize = "medium";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Relies on rootView already being inflated; initViews is only called right after inflate
        // in onCreateView.
        versionText = (TextView) rootView.findViewById(R.id.versionTxt);
        try {
            // A failure while reading the version is printed and swallowed, leaving the TextView
            // with the text from the layout.
            versionText.setText("Version: " + AppHelper.getAppVersion(getActivity()));


        } catch (Exception e) {

            e.printStackTrace();
        }

        headerLayout = (RelativeLayout) rootView.findViewById(R.id.headerRel);
        webView = (WebView) rootView.findViewById(R.id.aboutWebview);

        String currentHTML = "<html>\n" +
                "<head>\n" +
                "    <style type=\"text/css\">\n" +
                "@font-face {\n" +
                "    font-family: MyFont;\n" +
                "    src: url(\"file:///android_asset/regular.otf\")\n" +
                "}\n" +
                "body {\n" +
                "    font-family: MyFont;\n" +
                "    font-size: "+fontSize+";\n" +
                "}\n" +
                "\n" +
                "    </style>\n" +
                "</head>\n" +
                "<body><strong>My EXB</strong><br><br>\n" +
                "My EXB is Example Bank official native and secure mobile banking app available for free on iOS and Android in Lebanon and around the world\n" +
                "<br><br><u>My EXB features:</u>\n" +
                "<ul>\n" +
                "    <li>Products (discover EXB products and services)</li>\n" +
                "    <li>Loan simulator (simulate a loan and apply for it)</li>\n" +
                "    <li>Locator (locate EXB branches and off-site ATMs via the new dynamic GPS system)</li>\n" +
                "    <li>Refer a friend (if you're a EXB client, recommend EXB to your friends too)</li>\n" +
                "    <li>Contact us (get in touch with EXB via a direct landline or a web call)</li>\n" +
                "    <li>Report an incident (if you lost a card or a check, call the hotline)</li>\n" +
                "    <li>News (stay up-to-date with our latest events, news and promotions)</li>\n" +
                "    <li>Useful links (join our community on social media and use our emergency numbers for your\n" +
                "        day-to-day needs)\n" +
                "    </li>\n" +
                "    <li>Special offers (if you are between 0 and 25 benefit from special offers and discounts at\n" +
                "        selected stores)</li>\n" +
                "    <li>Events (if you are between 0 and 25 stay up to date with our Lucky to be Young events)</li>\n" +
                "    <li>Anghami access (if you are between 0 and 25 access our Lucky to be Young playlists on\n" +
                "        Anghami)</li>\n" +
                "    <li>My accounts (EXB full e-banking experience)</li>\n" +
                "</ul>\n" +
                "</body>\n" +
                "</html>";



        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // The charset in the MIME type tells the WebView to decode the page as UTF-8.
        webView.loadData(currentHTML, "text/html; charset=utf-8", "utf-8");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate and initialise when no view tree is held. The tree is released in onDestroyView,
        // so initViews runs once per view lifecycle.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_about, container, false);
            initViews();
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only when the view is first built, so returning to the screen
        // is tracked again.
        AppHelper.trackScreen(getActivity(), getResources().getString(R.string.InfoActivity));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // versionText, webView and headerLayout point into the released tree, so they are cleared
        // with it and reassigned by the next initViews.
        rootView = null;
        versionText = null;
        webView = null;
        headerLayout = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a separately created AboutFragment2 from clearing the field
        // when the shared fragment is a different object.
        if (instance == this) {
            instance = null;
        }
    }
}
