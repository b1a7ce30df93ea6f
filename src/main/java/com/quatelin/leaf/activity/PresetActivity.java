/*
 * Shows a menu of category buttons and a back button, which only finishes this screen. Each
 * category button opens CustomScheduleActivity with two extras from Global: a title string and an
 * integer index. It then plays a right-to-left slide transition. The handlers share no state;
 * everything the next screen needs travels in the Intent, so CustomScheduleActivity depends on
 * both keys, STR_KEY_CATEGORY_TITLE and STR_KEY_CATEGORY_INDEX, being present.
 */
package com.quatelin.leaf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.quatelin.leaf.R;
import com.quatelin.leaf.custom.Global;

public class PresetActivity extends Activity {

    private ImageButton btn_back;
    /**
     * Looked up once in onCreate and used only to attach click listeners.
     */
    private ImageButton btn_clone, btn_seedling, btn_vegetative, btn_flowering, btn_fruiting, btn_custom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call, or the lookups return null and
        // setOnClickListener throws.
        setContentView(R.layout.activity_preset);

        //back button
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //clone category button
        btn_clone = (ImageButton) findViewById(R.id.btn_clone);
        btn_clone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PresetActivity.this, CustomScheduleActivity.class);
                i.putExtra(Global.STR_KEY_CATEGORY_TITLE, Global.STR_CATEGORY_CLONE);
                // The indices do not follow the order of the handlers: custom 1, seedling 2, clone
                // 3, vegetative 4, flowering 5, fruiting 6. Title and index must be changed
                // together so the receiving screen gets a matching pair.
                i.putExtra(Global.STR_KEY_CATEGORY_INDEX, 3);
                startActivity(i);
                // Called right after startActivity so this launch uses the slide animations
                // instead of the default transition.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        //seedling category button
        btn_seedling = (ImageButton) findViewById(R.id.btn_seedling);
        btn_seedling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PresetActivity.this, CustomScheduleActivity.class);
                i.putExtra(Global.STR_KEY_CATEGORY_TITLE, Global.STR_CATEGORY_SEEDLING);
                i.putExtra(Global.STR_KEY_CATEGORY_INDEX, 2);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        //vegetative category button
        btn_vegetative = (ImageButton) findViewById(R.id.btn_vegetative);
        btn_vegetative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PresetActivity.this, CustomScheduleActivity.class);
                i.putExtra(Global.STR_KEY_CATEGORY_TITLE, Global.STR_CATEGORY_VEGETATIVE);
                i.putExtra(Global.STR_KEY_CATEGORY_INDEX, 4);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        //flowering category button
        btn_flowering = (ImageButton) findViewById(R.id.btn_flowering);
        btn_flowering.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PresetActivity.this, CustomScheduleActivity.class);
                i.putExtra(Global.STR_KEY_CATEGORY_TITLE, Global.STR_CATEGORY_FLOWERING);
                i.putExtra(Global.STR_KEY_CATEGORY_INDEX, 5);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        //fruiting category button
        btn_fruiting = (ImageButton) findViewById(R.id.btn_fruit);
        // The view id is btn_fruit while the field is btn_fruiting, so a rename must keep the
        // layout and this lookup matched.
        btn_fruiting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PresetActivity.this, CustomScheduleActivity.class);
                i.putExtra(Global.STR_KEY_CATEGORY_TITLE, Global.STR_CATEGORY_FRUITING);
                i.putExtra(Global.STR_KEY_CATEGORY_INDEX, 6);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        //custom category button
        btn_custom = (ImageButton) findViewById(R.id.btn_custom);
        btn_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(PresetActivity.this, CustomScheduleActivity.class);
                i.putExtra(Global.STR_KEY_CATEGORY_TITLE, Global.STR_CATEGORY_CUSTOM);
                // The only handler passing index 1; no other button reuses a value.
                i.putExtra(Global.STR_KEY_CATEGORY_INDEX, 1);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default behaviour, which finishes this activity, since nothing
        // here holds state to release.
        super.onBackPressed();
    }
}
