/*
 * Arranges a content view in a vertical column, with text prompts above and below it. Prompts with
 * location 1, 2 or 3 go above, and every other location goes below. On each side a single prompt
 * is added directly, while several are overlaid in one FrameLayout. The content gets weight 1, so
 * it takes the height left over by the prompt rows.
 */
package tv.scene.extscreenad.opensdk.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tv.scene.extscreenad.net.bean.AdTextPrompt;
import tv.scene.extscreenad.opensdk.ad.view.TextPromptView;

/**
 * 广告竖布局
 */
public class PromptLinearLayout extends LinearLayout {

    private Context context;
    private View contentView;
    List<AdTextPrompt> prompts;

    public PromptLinearLayout(Context context, View contentView, List<AdTextPrompt> prompts) {
        super(context);
        this.context = context;
        this.contentView = contentView;
        this.prompts = prompts;
        this.setOrientation(LinearLayout.VERTICAL);
        layoutPrompts();
    }

    private void layoutPrompts() {
        List<AdTextPrompt> top = new ArrayList<>();
        List<AdTextPrompt> bottom = new ArrayList<>();

        // Null entries are dropped before grouping.
        for (int i = 0; i < prompts.size(); i++) {
            AdTextPrompt ap = prompts.get(i);
            if (ap != null) {
                if (ap.getLocation() == 2 || ap.getLocation() == 1||ap.getLocation() ==3) {
                    top.add(ap);
                } else {
                    bottom.add(ap);
                }
            }
        }

        if (top.size() > 0) {
            if (top.size() > 1) {
                // Several prompts on one side share a full-width FrameLayout, so they overlap each
                // other instead of stacking.
                FrameLayout topRoot = new FrameLayout(context);
                topRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                for (int i = 0; i < top.size(); i++) {
                    AdTextPrompt prompt = top.get(i);
                    TextPromptView promptView = new TextPromptView(context, prompt, false);
                    topRoot.addView(promptView);
                }
                addView(topRoot);
            } else {
                //只有一个
                AdTextPrompt prompt = top.get(0);
                // The third TextPromptView argument is true only for a lone prompt on its side and
                // false for overlaid ones.
                TextPromptView promptView = new TextPromptView(context, prompt, true);
                addView(promptView);
            }
        }

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // As in PromptFrameLayout, the content's existing width and height are copied, falling
        // back to wrap-content when it has no params.
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();

        if (lp != null) {
            width = lp.width;
            height = lp.height;
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        // The content is added after the top prompts, so it sits below them. LinearLayout turns
        // these plain params into its own type when the view is added, which lets the next line
        // cast them and set the weight.
        addView(contentView, params);

        ((LayoutParams) contentView.getLayoutParams()).weight = 1;
        if (bottom.size() > 0) {
            if (bottom.size() > 1) {
                FrameLayout bottomRoot = new FrameLayout(context);
                LayoutParams bottomParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                bottomParams.gravity = Gravity.BOTTOM;


                bottomRoot.setLayoutParams(bottomParams);
                for (int i = 0; i < bottom.size(); i++) {
                    AdTextPrompt prompt = bottom.get(i);
                    TextPromptView promptView = new TextPromptView(context, prompt, false);
                    bottomRoot.addView(promptView);
                }
                addView(bottomRoot);
            } else {
                AdTextPrompt prompt = bottom.get(0);
                TextPromptView promptView = new TextPromptView(context, prompt, true);
                addView(promptView);
            }
        }
    }
}
