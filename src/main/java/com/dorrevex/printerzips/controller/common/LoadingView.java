/*
 * Layout that inflates loading_view and cycles its label from the loading string through one, two
 * and three trailing dots. A background thread drives the cycle and posts each update to the UI
 * thread. The thread starts in the constructor and stops when the view is detached, which
 * interrupts its sleep.
 */
package com.dorrevex.printerzips.controller.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevex.printerzips.R;

public class LoadingView extends LinearLayout {
    private Thread thread;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        View view = inflate(getContext(), R.layout.loading_view, this);
        final TextView textView = view.findViewById(R.id.video_item_label);
        thread = new Thread() {
            public void run() {
                int tempValue = 0;
                // Each tick sleeps 100 ms and then adds 100, so the plain text shows for 0–900,
                // one dot for 1000–1900 and two dots for 2000–2900, each lasting one second. At
                // 3000 three dots appear, tempValue resets to 0 and becomes 100, so three dots
                // last a single tick. tempValue never reaches 4000, so the loop ends only on
                // interruption.
                while (tempValue < 4000) {
                    try {

                        sleep(100);
                        if (tempValue < 1000) {
                            String str = context.getString(R.string.loading);
                            setText(context, str, textView);
                        } else if (tempValue >= 1000 && tempValue < 2000) {
                            String str = context.getString(R.string.loading);
                            setText(context, str + " .", textView);
                        } else if (tempValue >= 2000 && tempValue < 3000) {
                            String str = context.getString(R.string.loading);
                            setText(context, str + " ..", textView);
                        } else if (tempValue >= 3000) {
                            String str = context.getString(R.string.loading);
                            setText(context, str + " ...", textView);
                            tempValue = 0;
                        }
                        tempValue += 100;

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }

                }
            }
        };
        thread.start();
    }

    // The dots stop once the view has left its window, so the thread no longer holds the activity.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        thread.interrupt();
    }

    /**
     * The context must be an Activity, since the label can be changed only on its UI thread.
     */
    private void setText(Context context, final CharSequence text, final TextView textView) {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                textView.setText(text);
            }
        });

    }
}
