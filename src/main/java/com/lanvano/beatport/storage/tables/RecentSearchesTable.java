/*
 * Declares a table of recent search terms, one row per term.
 */
package com.lanvano.beatport.storage.tables;

import io.pivotal.arca.provider.Column;
import io.pivotal.arca.provider.SQLiteTable;
import io.pivotal.arca.provider.Unique;

public class RecentSearchesTable extends SQLiteTable {
	public interface Columns extends SQLiteTable.Columns {
		/**
		 * With REPLACE on the unique term, saving a term that already exists replaces its row
		 * instead of failing.
		 */
		@Column(Column.Type.TEXT)
		@Unique(Unique.OnConflict.REPLACE)
		String SEARCH_TERM = "search_term";
	}

    public static int RECENT_SEARCH_SIZE_LIMIT = 5;
}
