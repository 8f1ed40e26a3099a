// Stand-in for the Arca library's io.pivotal.arca.fragments.ArcaAdapterSupportFragment (library
// not served by any registry): a support Fragment that loads a Query through a CursorLoader into
// the CursorAdapter of its list.
package io.pivotal.arca.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import io.pivotal.arca.dispatcher.Query;

/**
 * The view made by onCreateView must hold an AdapterView with id android.R.id.list. Once the view
 * exists, onCreateAdapter gives the adapter that is set on it; each execute(Query) (re)starts the
 * fragment's loader, whose cursor is swapped into that adapter. The loader reloads when the
 * cursor's notification URI changes.
 */
public abstract class ArcaAdapterSupportFragment extends Fragment {

    private static final int LOADER_ID = 0;

    private AdapterView<CursorAdapter> mAdapterView;
    private CursorAdapter mCursorAdapter;
    private Query mQuery;

    public abstract CursorAdapter onCreateAdapter(AdapterView<CursorAdapter> adapterView, Bundle savedInstanceState);

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapterView = (AdapterView<CursorAdapter>) view.findViewById(android.R.id.list);
        mCursorAdapter = onCreateAdapter(mAdapterView, savedInstanceState);
        mAdapterView.setAdapter(mCursorAdapter);
    }

    @Override
    public void onDestroyView() {
        mAdapterView = null;
        super.onDestroyView();
    }

    public CursorAdapter getCursorAdapter() {
        return mCursorAdapter;
    }

    public void execute(Query query) {
        mQuery = query;
        getLoaderManager().restartLoader(LOADER_ID, null, mLoaderCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getActivity(), mQuery.getUri(), null, null, null, mQuery.getSortOrder());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (mCursorAdapter != null) {
                mCursorAdapter.swapCursor(cursor);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (mCursorAdapter != null) {
                mCursorAdapter.swapCursor(null);
            }
        }
    };
}
