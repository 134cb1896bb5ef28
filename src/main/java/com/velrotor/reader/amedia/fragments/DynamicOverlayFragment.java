/*
 * Shows a one-time guide dialog that dims the screen and points at the menu item with id
 * menu_dynamic. When the view is created, a background request may set or clear a stored flag that
 * turns the guide off from the server. The global layout listener registered in onCreate runs on
 * every layout pass of the activity window. On each pass it re-reads preferences and database
 * state and shows the dialog once all conditions hold. Whenever the menu item moves, it asks the
 * dialog to redraw its highlight. Once the hide preference is set by the dialog's close button,
 * the listener removes itself.
 */
package com.velrotor.reader.amedia.fragments;

import android.app.Fragment;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.velrotor.reader.Application;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.activityhelper.ReaderPreferenceUtilities;
import com.velrotor.reader.amedia.R;
import com.velrotor.reader.amedia.fragments.dialogs.DynamicOverlayDialogFragment;
import com.velrotor.reader.model.content.CatalogID;
import com.velrotor.reader.model.database.DatabaseHelper;
import com.velrotor.reader.model.network.URLHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class DynamicOverlayFragment extends Fragment {

    public static final String DYNAMIC_OVERLAY_DIALOG = "dynamic_overlay_dialog";
    public static final String HIDE_DYNAMIC_OVERLAY = "hide_dynamic_overlay";
    public static final String DYNAMIC_OVERLAY_SERVERSIDE_DEACTIVATED = "dynamic_overlay_serverside_deactivated";

    /**
     * Window position of the menu item when the highlight was last drawn. It starts at (0,0), so
     * an item sitting exactly at the window origin is not highlighted until it moves.
     */
    private int[] savedLocation = new int[2];
    private boolean hideOverlay;
    /**
     * This and hasTemplatePackage keep their last values on passes where the spread model is null.
     * They start as false.
     */
    private boolean hasArticles;
    private boolean hasTemplatePackage;

    private CheckServersideDeactivationTask checkServersideDeactivation;

    /**
     * Once set, this is never cleared, so each instance of this fragment shows the dialog at most
     * once, even after onPause dismisses it.
     */
    private DynamicOverlayDialogFragment fragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is captured so that the listener can later unregister itself from the same
        // object.
        final ViewTreeObserver viewTreeObserver = getActivity().getWindow().getDecorView().getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Re-read on every pass because the dialog's close button can set this key at any
                // time.
                hideOverlay = ReaderPreferenceUtilities.getPreferenceBoolean(HIDE_DYNAMIC_OVERLAY);

                // Requires the host activity to be a SpreadActivity; any other host fails with a
                // ClassCastException here.
                SpreadActivity spreadActivity = (SpreadActivity) getActivity();
                DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper(getActivity().getApplicationContext());

                if (spreadActivity.getSpreadModel() != null) {
                    CatalogID catalogID = spreadActivity.getCatalogID();
                    hasArticles = databaseHelper.hasArticles(catalogID, null);
                    hasTemplatePackage = databaseHelper.getTemplatePackage(catalogID.getCustomer(), catalogID.getFolderId()) != null;
                }

                // The server-side flag is read from preferences. Until the background task
                // finishes, the value stored by an earlier run decides.
                if (!hideOverlay && fragment == null && hasArticles && hasTemplatePackage && !ReaderPreferenceUtilities.getPreferenceBoolean(DYNAMIC_OVERLAY_SERVERSIDE_DEACTIVATED)) {
                    fragment = DynamicOverlayDialogFragment.newInstance();
                    setRetainInstance(false);
                    fragment.show(getActivity().getFragmentManager(), DYNAMIC_OVERLAY_DIALOG);
                }

                View v = getActivity().findViewById(R.id.menu_dynamic);
                if (v != null) {
                    int[] location = new int[2];
                    v.getLocationInWindow(location);
                    // The highlight is only rebuilt when the item has moved. savedLocation is
                    // updated only after a successful draw, so a pass that arrives before the
                    // dialog is measured is retried on the next layout.
                    if (location[0] != savedLocation[0] || location[1] != savedLocation[1]) {
                        // Non-zero root size is required because drawMenuitemHighlight allocates a
                        // bitmap of exactly that size.
                        if (fragment != null && fragment.isAdded() && fragment.root != null && fragment.root.getWidth() > 0 && fragment.root.getHeight() > 0) {
                            
                            // Only the horizontal position follows the item; vertically the box
                            // runs from 10 to 10 + height - 20. For example, an item at x=300 that
                            // is 48 wide and 56 high gives RectF(300, 10, 348, 46).
                            float left = location[0];
                            float top = 10;
                            float right = left + v.getWidth();
                            float bottom = top + v.getHeight();
                            
                            bottom = bottom - 20;
                            
                            RectF position = new RectF(left, top, right, bottom);
                            fragment.drawMenuitemHighlight(position);
                            savedLocation = location;
                        }
                    }

                    // Read again after drawing, so the listener is removed on the same pass in
                    // which the hide flag is first seen.
                    hideOverlay = ReaderPreferenceUtilities.getPreferenceBoolean(HIDE_DYNAMIC_OVERLAY);
                    if (hideOverlay && viewTreeObserver.isAlive()) {
                        // removeOnGlobalLayoutListener exists from API 16; older devices need the
                        // deprecated name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            viewTreeObserver.removeOnGlobalLayoutListener(this);
                        } else {
                            viewTreeObserver.removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            }
        });
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Dismissing on pause keeps the dialog from outliving the screen. Because the field stays
        // set, it is not shown again on resume.
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new check starts each time the view is created. The thread pool executor lets it run
        // in parallel with other AsyncTasks instead of queuing behind them.
        checkServersideDeactivation = new CheckServersideDeactivationTask();
        checkServersideDeactivation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return inflater.inflate(R.layout.dynamic_overlay, container, false);
    }

    private class CheckServersideDeactivationTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String deactivationUrl = enrichUrl(getString(R.string.activate_dynamic_overlay_url));
            try (InputStream inputStream = URLHelper.getInputStream(deactivationUrl)) {
                String deactivationString = IOUtils.toString(inputStream, "UTF-8");

                // The comparison is exact. A response of "deactivate" sets the flag, an empty
                // response clears it, and any other text (including one with a trailing newline)
                // or an IOException leaves the stored value as it was.
                if (deactivationString.equals("deactivate")) {
                    ReaderPreferenceUtilities.setPreferenceValue(DYNAMIC_OVERLAY_SERVERSIDE_DEACTIVATED, true);
                } else if (deactivationString.equals("")) {
                    ReaderPreferenceUtilities.setPreferenceValue(DYNAMIC_OVERLAY_SERVERSIDE_DEACTIVATED, false);
                }

            } catch (IOException e) {
                // Ignore
            }

            return null;
        }

        /**
         * Fills the customer=%s and version=%s placeholders when present; a null or empty URL is
         * returned unchanged. For example, a URL ending in ?customer=%s&version=%s, with prefix
         * abc and version 2.1, becomes ?customer=abc&version=2.1.
         */
        private String enrichUrl(String url) {
            String returnUrl = url;

            if (returnUrl != null && returnUrl.length() > 0 && returnUrl.contains("customer=%s")) {
                String customer = Application.getAppContext().getResources()
                        .getString(R.string.customer_prefix);
                returnUrl = returnUrl.replaceAll("customer=%s", "customer=" + customer);
            }
            if (returnUrl != null && returnUrl.length() > 0 && returnUrl.contains("version=%s")) {
                String version = Application.getVersionName();
                returnUrl = returnUrl.replaceAll("version=%s", "version=" + version);
            }

            return returnUrl;

        }
    }

}
