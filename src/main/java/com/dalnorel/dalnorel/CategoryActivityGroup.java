/*
 * Hosts CategoryActivity inside an ActivityGroup and publishes itself through the static group
 * field. Each onResume starts the child under the id "categoryActivity" and shows its decor view
 * as the group's content. dispatchKeyEvent forwards Back events to whichever child is current.
 */
package com.dalnorel.dalnorel;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

/**
 * 分类的activity group
 */
public class CategoryActivityGroup extends ActivityGroup{
    /**
     * Static and set in onCreate, so it holds the most recently created group and is null before
     * any has been created.
     */
    public static ActivityGroup group;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group=this;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        System.out.println("组的dispatchKeyEvent触发了");
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            System.out.println("组的dispatchKeyEvent被点击了");
            // Back is handed to the current child only, so it sees it once.
            return group.getLocalActivityManager().getCurrentActivity().dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent=new Intent(this,CategoryActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A fixed id makes every resume address the same child slot rather than adding a new child
        // each time.
        Window window =group.getLocalActivityManager().startActivity("categoryActivity", intent);
        group.setContentView(window.getDecorView());
    }
}
