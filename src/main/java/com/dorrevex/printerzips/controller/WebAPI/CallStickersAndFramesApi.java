/*
 * Fetches sticker, frame and event-message JSON with Volley GET requests against one base URL and
 * acts on each reply. Sticker and frame replies are parsed by ParseManager and stored through
 * their database managers. Every item id in the reply is then passed as a string to that manager's
 * delete method. The event reply shows a dialog and clears two hidden image folders only when its
 * id differs from the one saved in SharePreference under "EventVersion". Volley delivers these
 * callbacks on the main thread, which the dialog code relies on.
 */
package com.dorrevex.printerzips.controller.WebAPI;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.GetterSetter.FrameResponse;
import com.dorrevex.printerzips.controller.GetterSetter.ModelEventMessage;
import com.dorrevex.printerzips.controller.GetterSetter.ParseManager;
import com.dorrevex.printerzips.controller.GetterSetter.StickerEventId;
import com.dorrevex.printerzips.controller.GetterSetter.StickerResponse;
import com.dorrevex.printerzips.controller.Manager.FrameDbManager;
import com.dorrevex.printerzips.controller.Manager.StickerDbManager;
import com.dorrevex.printerzips.controller.helper.SharePreference;
import com.dorrevex.printerzips.controller.manager.InternetManager;
import com.dorrevex.printerzips.controller.manager.MediaManager;
import com.dorrevex.printerzips.controller.util.AppUrl;
import com.dorrevex.printerzips.view.activity.ImageDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.zip.ZipException;

import org.json.JSONObject;

/**
 * All calls share one Volley RequestQueue on the application context. mContext holds the context
 * from the most recent call.
 */
public class CallStickersAndFramesApi {
    /**
     * Created on first use and then kept, so all requests share one cache and worker pool. The
     * application context keeps the queue from holding an activity.
     */
    private static RequestQueue sharedRequestQueue;
    private Context mContext;

    private static RequestQueue queue(Context context) {
        if (sharedRequestQueue == null) {
            sharedRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedRequestQueue;
    }

    public void callStickerApi(ImageDetailActivity context) {
        mContext = context;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, AppUrl.BASE_URL_STICKER + AppUrl.STICKER_END_POINT, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        handleStickerResponse(jsonObject);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
            }
        }
        );

        RequestQueue requestQueue = queue(context);
        // Only the sticker call empties the shared cache first, so its GET is not answered from a
        // stored copy. The clearing also drops any cached frame and event replies.
        requestQueue.getCache().clear();
        requestQueue.add(objectRequest);
    }

    private void handleStickerResponse(JSONObject jsonObject) {
        Log.d("ResponseStickers", jsonObject.toString());
        try {
            // If parsing returns null, getEvents throws NullPointerException. The catch below only
            // prints it, so nothing is stored or deleted.
            StickerResponse result = (StickerResponse) ParseManager.prepareWebServiceResponseObject(StickerResponse.class, jsonObject.toString());
            StickerDbManager dbManager = new StickerDbManager();
            // Adding comes before the delete step, so if adding throws, the delete step is
            // skipped.
            dbManager.addStickerItems(result.getEvents());
            getStickersIdArraylist(result);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens every sticker id of every event into strings; for example, events holding stickers
     * 3, 5 and 7 give ["3", "5", "7"]. A reply with no events gives an empty list, which is still
     * passed on.
     */
    private void getStickersIdArraylist(StickerResponse stickerResponse) {
        ArrayList<StickerEventId> stickerIdsList = new ArrayList<>();
        ArrayList<String> stringList = new ArrayList<>();
        for (int i = 0; i < stickerResponse.getEvents().size(); i++) {
            for (int stick = 0; stick < stickerResponse.getEvents().get(i).getStickers().size(); stick++) {
                StickerEventId eventid = new StickerEventId();
                eventid.setStickerId(stickerResponse.getEvents().get(i).getStickers().get(stick).getId());
                stringList.add(String.valueOf(stickerResponse.getEvents().get(i).getStickers().get(stick).getId()));
                stickerIdsList.add(eventid);
            }
        }
        StickerDbManager stickerDbManager = new StickerDbManager();
        try {
            // Only ZipException is caught here; any other exception reaches the catch in
            // handleStickerResponse.
            stickerDbManager.deleteStickersData(stringList);
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }


    public void callFrameApi(ImageDetailActivity context) {
        mContext = context;
        // Frames use the sticker base URL with a different endpoint, and unlike callStickerApi
        // this call leaves the cache in place.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, AppUrl.BASE_URL_STICKER + AppUrl.FRAME_END_POINT, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        handleFrameResponse(jsonObject);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.ResponseFrame", error.toString());
            }
        }
        );

        RequestQueue requestQueue = queue(context);
        requestQueue.add(objectRequest);
    }

    /**
     * Same order as the sticker path. A parse or database failure is only printed, and nothing
     * after the failing step runs.
     */
    private void handleFrameResponse(JSONObject jsonObject) {
        Log.d("ResponseFrames", jsonObject.toString());
        try {
            FrameResponse result = (FrameResponse) ParseManager.prepareWebServiceResponseObject(FrameResponse.class, jsonObject.toString());
            FrameDbManager dbManager = new FrameDbManager();
            dbManager.addFrameItems(result.getEvents());
            getFramesIdArraylist(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same flattening as for stickers, applied to each event's frames.
     */
    private void getFramesIdArraylist(FrameResponse result) {
        ArrayList<StickerEventId> frameIdsList = new ArrayList<>();
        ArrayList<String> stringList = new ArrayList<>();
        for (int i = 0; i < result.getEvents().size(); i++) {
            for (int frame = 0; frame < result.getEvents().get(i).getFrames().size(); frame++) {
                StickerEventId eventid = new StickerEventId();
                eventid.setStickerId(result.getEvents().get(i).getFrames().get(frame).getId());
                stringList.add(String.valueOf(result.getEvents().get(i).getFrames().get(frame).getId()));
                frameIdsList.add(eventid);
            }
        }
        FrameDbManager dbManager = new FrameDbManager();
        try {
            dbManager.deleteFramesData(stringList);
        } catch (ZipException e) {
            e.printStackTrace();
        }
    }


    public void callEventMassageApi(Context context) {

        mContext = context;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, AppUrl.BASE_URL_STICKER + AppUrl.EVENT_END_POINT, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // mContext is read when the reply arrives, so it is the context of the
                        // latest call on this instance.
                        handleEventResponse(jsonObject, mContext);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.ResponseEvents", error.toString());
            }
        }
        );

        RequestQueue requestQueue = queue(context);
        requestQueue.add(objectRequest);
    }

    /**
     * The dialog is shown only if every check passes: a parsed message, an available network, a
     * thumbnail, and an id that differs from the saved "EventVersion". For example, with "4" saved
     * and an id of 5, "5" is saved, the dialog shows and both folders are deleted; a later reply
     * with id 5 does nothing.
     */
    private void handleEventResponse(JSONObject jsonObject, Context context) {
        Log.d("ResponseEvent", jsonObject.toString());
        try {
            ModelEventMessage result = (ModelEventMessage) ParseManager.prepareWebServiceResponseObject(ModelEventMessage.class, jsonObject.toString());
            if (result != null && result.getEvent_message() != null) {
                if (InternetManager.isNetworkAvailable()) {
                    if(result.getEvent_message().getThumbnail()!=null) {
                        if (SharePreference.getdata(mContext, "EventVersion").equals("") ||
                                !SharePreference.getdata(mContext, "EventVersion").equals(String.valueOf(result.getEvent_message().getId()))) {
                            // The id is saved before the dialog appears, so the dialog is not
                            // shown again for this id even if it is closed with the back key.
                            SharePreference.putdata(mContext, "EventVersion", String.valueOf(result.getEvent_message().getId()));
                            showDialogForEvent(result);
                            // Both folder deletions run only for a new event id, after the dialog
                            // has been shown.
                            MediaManager.deleteTempFolder(context, "/DCIM/ZIPImages/.Sticker");
                            MediaManager.deleteTempFolder(context, "/DCIM/ZIPImages/.Frame");
                        }
                    }
                }
            }

        } catch (ZipException e) {
            e.printStackTrace();
        }
    }

    private void showDialogForEvent(ModelEventMessage modelEvent) {
        if (mContext != null) {
            Dialog dialog = new Dialog(mContext);
            dialog.setContentView(R.layout.dialog_event);
            // Touches outside the dialog do not close it, but the back key still can, because
            // cancelable keeps its default.
            dialog.setCanceledOnTouchOutside(false);
            TextView tvEventName = dialog.findViewById(R.id.tv_event_name);
            tvEventName.setText(modelEvent.getEvent_message().getMessage());
            ImageView iv_event = (ImageView) dialog.findViewById(R.id.iv_event);
            ImageView iv_cross = (ImageView) dialog.findViewById(R.id.iv_close);
            // Picasso loads the thumbnail in the background, shows the placeholder until it
            // arrives and scales the image to the view's size.
            Picasso.get().load(modelEvent.getEvent_message().getThumbnail()).placeholder(R.drawable.galleryimg_bg).fit().into(iv_event);

            if (!dialog.isShowing())
                dialog.show();
            Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both close controls save the same id that handleEventResponse already saved,
                    // then dismiss the dialog.
                    SharePreference.putdata(mContext, "EventVersion", String.valueOf(modelEvent.getEvent_message().getId()));
                    dialog.dismiss();
                }
            });
            iv_cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharePreference.putdata(mContext, "EventVersion", String.valueOf(modelEvent.getEvent_message().getId()));
                    dialog.dismiss();
                }
            });
        }
    }
}
