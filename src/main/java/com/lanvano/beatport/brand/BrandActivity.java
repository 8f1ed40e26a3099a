/*
 * Hosts the brand profile screen in a swipe-back layout with the compat action bar added. Its two
 * static factories build intents that carry either a full Brand under "profile" or only a brand id
 * under "profile_id". BrandFragment takes these intent extras as its own when this activity hosts
 * it.
 */
package com.lanvano.beatport.brand;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.models.Brand;

public class BrandActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithSwipeBack(R.layout.activity_brand);
        addCompatActionBar(true);
    }

    public static Intent createViewBrandIntent (Context context, Brand brand) {
        Intent i = new Intent(context, BrandActivity.class);
        i.putExtra("profile", brand);
        return i;
    }

    public static Intent createViewBrandFromDeepLinkIntent (Context context, String brandId) {
        Intent i = new Intent(context, BrandActivity.class);
        i.putExtra("profile_id", brandId);
        return i;
    }

}
