/*
 * Default no-op caching for data sources: loadCache returns null and saveCache discards its
 * argument.
 */
package me.k.mvc.impl;

import me.k.mvc.IDataSource;

public abstract class DataSource<DATA> implements IDataSource<DATA> {
    @Override
    public DATA loadCache() {
        return null;
    }

    @Override
    public void saveCache(DATA data) {
    }
}
