/*
 * Builds a search form of four text fields (magazine name, article title, author, year) plus a
 * find row at position 4. Picking a field opens the editor with the field index as request code,
 * so the edited text returns to the same values slot. Picking find checks the year, then opens
 * MagazineArticles with every filled field as a wildcard pattern.
 */
package app.library;

import android.content.Intent;

import java.util.Calendar;

import app.core2.ToneSequences;
import app.editor.EditorActivity;
import sk.rentario.corvus.UIUniversalActivity;

public class MagazineSearch extends FullTextSearchFragment
{
    @Override
    public void selectItem(int position)
    {
        if (position == 4)
        {
            Intent intent;

            if (!"".equals(values[3]))
            {
                try
                {
                    int year=Integer.valueOf(values[3]);
                    // A year is accepted from 2000 to next calendar year; in 2025 that is 2000
                    // through 2026, and non-numeric text throws and lands in the same catch.
                    if (year < 2000 || year > Calendar.getInstance().get(Calendar.YEAR) + 1) throw new Exception();
                }
                catch (Exception e)
                {
                    showNotice(1, "", translate("msg_wrongyear"));

                    return;
                }
            }
            intent=new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("libraryid", libraryIds);
            // Each non-empty field is wrapped in % on both sides, the year included; empty fields
            // add no extra.
            if (values[0].length() > 0) intent.putExtra("magazinename", "%" + values[0] + "%");
            if (values[1].length() > 0) intent.putExtra("booktitle", "%" + values[1] + "%");
            if (values[2].length() > 0) intent.putExtra("bookauthor", "%" + values[2] + "%");
            if (values[3].length() > 0) intent.putExtra("year", "%" + values[3] + "%");
            intent.putExtra("uiclassname", MagazineArticles.class.getCanonicalName());
            startActivityHost(intent);

            return;
        }
        // Any other row opens the editor on the focused field. The request code is currentItem,
        // so the result maps back to the same values slot.
        Intent intent;
        intent=new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("kbdindex", 1);
        intent.putExtra("text", values[currentItem]);
        intent.putExtra("title", currentText);
        if (currentItem == 3) intent.putExtra("allowedkeyboards", ToneSequences.beepPattern);//Year of release
        intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
        startActivityForResultHost(intent, currentItem);
    }

    @Override
    public String[] getLabels()
    {
        // Each label starts with its index and a backtick, and that index is the position
        // selectItem receives and the values slot it edits.
        return new String[]{"0`" + translate("msg_magazinename"), "1`" + translate("msg_articletitle"), "2`" + translate("msg_author"), "3`" + translate("msg_released"), "4`" + translate("msg_find")};
    }
}
