/*
 * Shows magazine names from a catalog endpoint, each with its article count, and opens the article
 * list for the chosen name. onArgumentsLoaded sets the endpoint before the base class runs, then
 * fetchItems downloads and parses the JSON array. The parsed rows and index letters are handed to
 * handler in one posted runnable, so the list fields change together in a single step.
 */
package app.library;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core2.AppUtils;
import sk.rentario.corvus.UIUniversalActivity;

public class MagazineNames extends GenreList
{
    /**
     * When true, selection falls back to the base GenreList behaviour instead of opening the
     * article list.
     */
    public boolean libraryOnly = false;

    @Override
    public void selectItem(int pos)
    {
        if (libraryOnly) super.selectItem(pos);
        else
        {
            Intent intent;

            intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("libraryid", "" + libraryId);
            // The name is wrapped in % on both sides, so "Tech" is sent as "%Tech%".
            intent.putExtra("booktitle", "%" + currentText + "%");
            intent.putExtra("title", currentText);
            intent.putExtra("uiclassname", MagazineArticlesActivity.class.getCanonicalName());
            startActivityHost(intent);
        }
    }

    @Override
    public void onArgumentsLoaded(Bundle passedArguments)
    {
        catalogUri=new Uri.Builder().scheme("https").authority("api.catalog.example").path("/magazinecatalogs/magazinenames");
        super.onArgumentsLoaded(passedArguments);
    }

    @Override
    public void fetchItems() throws Exception
    {
        JSONArray jsonItems;
        jsonItems=new JSONArray(AppUtils.fetchUrl(new URL(catalogUri.build().toString())));
        // An empty result posts a no-books notice and finishes the screen without touching the
        // list.
        if (jsonItems.length() == 0)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    showNotice(4, "", translate("msg_nobooks"));
                }
            });
            this.finishActivity();

            return;
        }
        final String[] newItems=new String[jsonItems.length()];
        ArrayList<String> letters=new ArrayList<String>();
        letters.add(translate("msg_find"));
        for (int i=0; i < jsonItems.length(); i++)
        {
            String title;
            JSONObject item;

            item=(JSONObject)jsonItems.get(i);
            title=item.optString("title", "");
            // Each row is stored as count, backtick, title; count 12 and title "Tech" give
            // "12`Tech".
            newItems[i]=item.optInt("count", 0) + "`" + title;
            // Index letters keep first-seen order after the find entry at position 0; empty titles
            // add none and repeats are skipped by a case-sensitive contains check.
            if (title.length() > 0 && !letters.contains(title.substring(0, 1))) letters.add(title.substring(0, 1));
        }
        final String[] newLetters=letters.toArray(new String[letters.size()]);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // items and allItems share the same new array, and itemIndex resets to the top.
                items=newItems;
                allItems=newItems;
                itemIndex=0;
                MagazineNames.this.letters=defaultLetters=newLetters;
            }
        });
    }
}
