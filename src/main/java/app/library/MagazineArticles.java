/*
 * Lists magazine articles from a catalog query and queues the chosen one for download.
 * onArgumentsLoaded builds the query from the passed magazine name and year before the base class
 * takes over. downloadCurrent reads the selected entry from books at itemIndex, builds a source
 * through createTarget and puts it on downloadQueue. onKeyActionS1 opens the context menu, whose
 * choice comes back under request code 103.
 */
package app.library;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONObject;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class MagazineArticles extends BookListActivity
{
    @Override
    public void onKeyActionS1()
    {
        Intent intent;
        intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("strings", new int[]{R.array.magazineslistcontextstr});
        intent.putExtra("title", translate("title_menu"));
        // When itemIndex is 100 or atPreviousPage is set, menu entries 0 and 1 are shown as
        // disabled.
        if (itemIndex == 100 || atPreviousPage) intent.putExtra("disableditems", new int[]{0, 1});
        intent.putExtra("uiclassname", app.core.ListDialogActivity.class.getCanonicalName());
        startActivityForResultHost(intent, 103);
    }

    @Override
    public void onArgumentsLoaded(Bundle passedArguments)
    {
        Uri.Builder catalogUrlBuilder;
        String param;
        catalogUrlBuilder=new Uri.Builder().scheme("https").authority("api.catalog.example").path("/magazinecatalogs/articles");
        param = passedArguments.getString("magazinename", "");
        // Empty arguments add no query parameter, so only given filters apply; for example a name
        // "x" and no year yield just magazinename=x.
        if (!"".equals(param)) catalogUrlBuilder.appendQueryParameter("magazinename", param);
        param = passedArguments.getString("year", "");
        if (!"".equals(param)) catalogUrlBuilder.appendQueryParameter("year", param);
        // The finished builder is stored on the instance before the base handler runs.
        this.catalogUrlBuilder=catalogUrlBuilder;

        super.onArgumentsLoaded(passedArguments);
    }

    @Override
    public BookSource createTarget(String strID, String library, JSONObject object)
    {
        BookSource item=new SknMagazineSource(strID);
        // When prepareDir fails the user gets a file-saving notice and null is returned, which
        // downloadCurrent treats as nothing to queue.
        if (!item.prepareDir(strID, 0))
        {
            showNotice(1, "", translate("msg_filesavingerror"));

            return null;
        }

        return item;
    }

    @Override
    public void downloadCurrent(String strID)
    {
        JSONObject book;
        BookSource target=null;
        String library, bookID, title;

        try
        {
            // A missing entry or any JSON error at itemIndex ends the download silently.
            if ((book = books.getJSONObject(itemIndex)) == null) return;
        }
        catch (Exception e){return;}
        library=book.optString("library", "");
        bookID=book.optString("magazine", "");
        title=book.optString("title", "");
        // Entries without a library or magazine id are skipped.
        if (library.length() == 0 || bookID.length() == 0) { return; }
        // Only library "1" yields a target; for any other library target stays null and nothing is
        // queued.
        if ("1".equals(library))
        {
            target=createTarget(bookID, title, book);
        }
        // A source that is not ready gets the login-data notice instead of being queued.
        if (target != null && !target.isReady())
        {
            showNotice(1, "", translate("msg_wronglogindata"));
            return;
        }
        if (target != null) downloadQueue.enqueue(target);
    }
}
