package me.k.mvc;

public interface IDataSource<DATA> {

    /**
     * The cached data, or null when there is none.
     */
    DATA loadCache();

    void saveCache(DATA data);
}
