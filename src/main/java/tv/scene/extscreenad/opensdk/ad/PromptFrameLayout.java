/*
 * Wraps a content view in a FrameLayout and stacks one TextPromptView for each prompt over it.
 * Each prompt is added after the content, so it draws above it.
 */
package tv.scene.extscreenad.opensdk.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import tv.scene.extscreenad.net.bean.AdTextPrompt;
import tv.scene.extscreenad.opensdk.ad.view.TextPromptView;

/**
 * 广告帧布局
 */

public class PromptFrameLayout extends FrameLayout {
    private Context context;
    private View contentView;
    List<AdTextPrompt> prompts;

    public PromptFrameLayout(Context context, View contentView, List<AdTextPrompt> prompts) {
        super(context);
        this.context = context;
        this.contentView = contentView;
        this.prompts = prompts;
        layoutChildren();
    }

    private void layoutChildren() {
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The content keeps its own width and height when it already has layout params; otherwise
        // both are wrap-content. A null or empty prompt list leaves only the content view.
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();

        if (lp != null) {
            width = lp.width;
            height = lp.height;
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);

        addView(contentView, params);

        if (prompts != null && prompts.size() > 0) {
            for (int i = 0; i < prompts.size(); i++) {
                AdTextPrompt prompt = prompts.get(i);
                TextPromptView promptView = new TextPromptView(context, prompt,false);
                addView(promptView);
            }
        }
    }
}
