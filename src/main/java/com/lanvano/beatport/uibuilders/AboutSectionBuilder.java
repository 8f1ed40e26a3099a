/*
 * Collects about items one at a time and turns them into a list section with a heading. add may be
 * called any number of times before build. Each build wraps the accumulated list in a new
 * AboutCollection and creates the section with the given context.
 */
package com.lanvano.beatport.uibuilders;

import android.content.Context;

import com.lanvano.beatport.adapters.complexlist.ComplexPresentationBuilderHelper;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.models.AboutDisplayItem;
import com.lanvano.beatport.models.collections.AboutCollection;

import java.util.ArrayList;
import java.util.List;

public class AboutSectionBuilder {

    List<AboutDisplayItem> items = new ArrayList<>();

    public static AboutSectionBuilder create() {
        return new AboutSectionBuilder();
    }

    public void add(AboutDisplayItem item) {
        items.add(item);
    }

    public ComplexPresentationSection build(String heading, Context context) {
        AboutCollection collection = new AboutCollection();
        collection.setItems(items);

        return ComplexPresentationBuilderHelper.createSectionFromCollection(collection, heading, false, false).create(context);
    }
}
