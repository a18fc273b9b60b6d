/*
 * A TextView for one text prompt: it applies padding, HTML-parsed text, size in sp and hex
 * colours, then layout parameters for a LinearLayout or FrameLayout parent depending on
 * inlinelayout. A null prompt leaves an empty, centred TextView with no layout parameters.
 */
package tv.scene.extscreenad.opensdk.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import tv.scene.extscreenad.net.bean.AdTextPrompt;

public class TextPromptView extends TextView {
    public TextPromptView(Context context, AdTextPrompt textPrompt, boolean inlinelayout) {
        super(context);
        setGravity(Gravity.CENTER);
        if (textPrompt != null) {
            int[] padding = textPrompt.getPadding();
            // Padding and margin arrays are read as left, top, right, bottom; arrays of any other
            // length are ignored.
            if (padding != null && padding.length == 4) {
                setPadding(padding[0], padding[1], padding[2], padding[3]);
            }
            String text = textPrompt.getText();
            if (!TextUtils.isEmpty(text)) {
                // From API 24 the flags overload of Html.fromHtml is used; older versions use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setText(Html.fromHtml(text, 0, null, null));
                } else {
                    setText(Html.fromHtml(text));
                }
            }
            float fontSize = textPrompt.getText_size();
            if (fontSize > 0) {
                // setTextSize with one argument uses sp; a size of 0 or less keeps the default.
                setTextSize(fontSize); // 字体大小
            }
            String textColor = textPrompt.getText_color();
            if (!TextUtils.isEmpty(textColor)) {
                // Colours work with or without a leading '#': "ff0000" and "#ff0000" both become
                // "#ff0000". Color.parseColor throws IllegalArgumentException for text it cannot
                // parse, and nothing here catches it.
                setTextColor(Color.parseColor("#" + (textColor.startsWith("#") ? textColor.substring(1) : textColor)));
            }
            String bgColor = textPrompt.getBackground_color();
            if (!TextUtils.isEmpty(bgColor)) {
                setBackgroundColor(Color.parseColor("#" + (bgColor.startsWith("#") ? bgColor.substring(1) : bgColor)));
            }
            if (inlinelayout) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                int[] margin = textPrompt.getMargin();
                if (margin != null && margin.length == 4) {
                    layoutParams.leftMargin = margin[0];
                    layoutParams.topMargin = margin[1];
                    layoutParams.rightMargin = margin[2];
                    layoutParams.bottomMargin = margin[3];
                }
                // A positive height or width replaces WRAP_CONTENT; 0 or less keeps wrapping.
                if (textPrompt.getHeight() > 0) {
                    layoutParams.height = textPrompt.getHeight();
                }
                if (textPrompt.getWidth() > 0) {
                    layoutParams.width = textPrompt.getWidth();
                }
                // Only horizontal gravity is set here, so each top location and its bottom
                // counterpart (1 and 4, 2 and 5, 3 and 6) get the same value. Unknown locations go
                // right.
                switch (textPrompt.getLocation()) {
                    case 1:
                        // 左上
                        layoutParams.gravity = Gravity.LEFT;
                        break;
                    case 2:
                        // 上居中
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        break;
                    case 3:
                        // 右上
                        layoutParams.gravity = Gravity.RIGHT;
                        break;
                    case 4:
                        // 左下
                        layoutParams.gravity = Gravity.LEFT;
                        break;
                    case 5:
                        // 底部居中
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        break;
                    case 6:
                        // 右下
                        layoutParams.gravity = Gravity.RIGHT;
                        break;
                    default:
                        layoutParams.gravity = Gravity.RIGHT;
                        break;
                }
                setLayoutParams(layoutParams);
            } else {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                int[] margin = textPrompt.getMargin();
                if (margin != null && margin.length == 4) {
                    layoutParams.leftMargin = margin[0];
                    layoutParams.topMargin = margin[1];
                    layoutParams.rightMargin = margin[2];
                    layoutParams.bottomMargin = margin[3];
                }
                if (textPrompt.getHeight() > 0) {
                    layoutParams.height = textPrompt.getHeight();
                }
                if (textPrompt.getWidth() > 0) {
                    layoutParams.width = textPrompt.getWidth();
                }
                // Locations 1 to 3 sit along the top and 4 to 6 along the bottom. Location 4 sets
                // only BOTTOM, so it stays at the frame's left by default. Unknown locations go
                // top-right, and the four codes getTextPrompt produces (1, 3, 4, 6) are the four
                // corners.
                switch (textPrompt.getLocation()) {
                    case 1:
                        layoutParams.gravity = Gravity.LEFT;
                        break;
                    case 2:
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        break;
                    case 3:
                        layoutParams.gravity = Gravity.RIGHT;
                        break;
                    case 4:
                        layoutParams.gravity = Gravity.BOTTOM;
                        break;
                    case 5:
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        break;
                    case 6:
                        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                        break;
                    default:
                        layoutParams.gravity = Gravity.RIGHT;
                        break;
                }
                setLayoutParams(layoutParams);
            }
        }
    }
}
