/*
 * Shows a tips window pinned to the bottom of the screen and loops a hint animation until the user
 * closes it. onCreate sizes the window, binds the views from the layout, wires the close area and
 * then calls startAnim. startAnim builds seven infinitely repeating 1500 ms animators and plays
 * them as one AnimatorSet. That set is the only shared state: the close click, onStop and
 * onDestroy each cancel it if it is still running.
 */
package com.lanbetra.gamebooster_plug_in.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanbetra.gamebooster_plug_in.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 权限引导弹窗
 */
public class PermissionTipsDialog extends Activity {
    private LinearLayout mLl_anim_close;
    private ImageView mIv_img;
    private ImageView mIv_anim_switch_stoke_top;
    private ImageView mIv_anim_switch_stoke_bottom;
    private ImageView mIv_anim_switch_circle_top;
    private ImageView mIv_anim_switch_circle_bottom;
    private ImageView mIv_hand;
    private AnimatorSet set;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_tips_dialog);
        Window win = this.getWindow();
        // Clearing the decor view padding lets the content reach the screen edges, so the
        // MATCH_PARENT width below spans the full width.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window is full width, as tall as its content and pinned to the bottom; these
        // attributes take effect only once they are passed back through setAttributes.
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
        mLl_anim_close = (LinearLayout) findViewById(R.id.ll_anim_close);
        mIv_img = (ImageView) findViewById(R.id.iv_img);
        mIv_anim_switch_stoke_top = (ImageView) findViewById(R.id.iv_anim_switch_stoke_top);
        mIv_anim_switch_stoke_bottom = (ImageView) findViewById(R.id.iv_anim_switch_stoke_bottom);
        mIv_anim_switch_circle_top = (ImageView) findViewById(R.id.iv_anim_switch_circle_top);
        mIv_anim_switch_circle_bottom = (ImageView) findViewById(R.id.iv_anim_switch_circle_bottom);
        mIv_hand = (ImageView) findViewById(R.id.iv_hand);
        mLl_anim_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animators repeat forever, so the set is cancelled before the Activity
                // finishes.
                if (set != null && set.isRunning()) {
                    set.cancel();
                }
                finish();
            }
        });

        // This must run after the findViewById calls, because the animators target those views.
        startAnim();
    }

    private void startAnim() {
        // With a single value the animator starts from the view's current translationX and moves
        // to 60 pixels; RESTART snaps it back at the start of each cycle, so the view slides right
        // again and again.
        ObjectAnimator hand_translate = ObjectAnimator.ofFloat(mIv_hand, "translationX", 60);
        hand_translate.setDuration(1500);
        hand_translate.setRepeatCount(ObjectAnimator.INFINITE);
        hand_translate.setRepeatMode(ObjectAnimator.RESTART);


        ObjectAnimator circle_top_translate = ObjectAnimator.ofFloat(mIv_anim_switch_circle_top, "translationX", 60);
        circle_top_translate.setDuration(1500);
        circle_top_translate.setRepeatCount(ObjectAnimator.INFINITE);
        circle_top_translate.setRepeatMode(ObjectAnimator.RESTART);

        // The top circle and stroke fade out (1 to 0) while the bottom ones fade in (0 to 1) over
        // the same 1500 ms, so the two halves cross-fade in step.
        ObjectAnimator circle_top_alpha = ObjectAnimator.ofFloat(mIv_anim_switch_circle_top, "alpha", 1, 0);
        circle_top_alpha.setDuration(1500);
        circle_top_alpha.setRepeatCount(ObjectAnimator.INFINITE);
        circle_top_alpha.setRepeatMode(ObjectAnimator.RESTART);

        ObjectAnimator circle_bottom_translate = ObjectAnimator.ofFloat(mIv_anim_switch_circle_bottom, "translationX", 60);
        circle_bottom_translate.setDuration(1500);
        circle_bottom_translate.setRepeatCount(ObjectAnimator.INFINITE);
        circle_bottom_translate.setRepeatMode(ObjectAnimator.RESTART);

        ObjectAnimator circle_bottom_alpha = ObjectAnimator.ofFloat(mIv_anim_switch_circle_bottom, "alpha", 0, 1);
        circle_bottom_alpha.setDuration(1500);
        circle_bottom_alpha.setRepeatCount(ObjectAnimator.INFINITE);
        circle_bottom_alpha.setRepeatMode(ObjectAnimator.RESTART);

        ObjectAnimator bar_top_alpha = ObjectAnimator.ofFloat(mIv_anim_switch_stoke_top, "alpha", 1, 0);
        bar_top_alpha.setDuration(1500);
        bar_top_alpha.setRepeatCount(ObjectAnimator.INFINITE);
        bar_top_alpha.setRepeatMode(ObjectAnimator.RESTART);

        ObjectAnimator bar_bottom_alpha = ObjectAnimator.ofFloat(mIv_anim_switch_stoke_bottom, "alpha", 0, 1);
        bar_bottom_alpha.setDuration(1500);
        bar_bottom_alpha.setRepeatCount(ObjectAnimator.INFINITE);
        bar_bottom_alpha.setRepeatMode(ObjectAnimator.RESTART);

        set = new AnimatorSet();
        // All seven animators start together, and because they share one duration their cycles
        // stay aligned.
        set.playTogether(hand_translate, circle_top_translate, circle_top_alpha, circle_bottom_translate, circle_bottom_alpha, bar_top_alpha, bar_bottom_alpha);
        set.start();


    }

    @Override
    protected void onStop() {
        super.onStop();
        // The set is cancelled here only when the Activity is finishing; in every other case
        // onDestroy cancels it.
        if (isFinishing() && set != null && set.isRunning()) {
            set.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (set != null && set.isRunning()) {
            set.cancel();
        }
    }
}
