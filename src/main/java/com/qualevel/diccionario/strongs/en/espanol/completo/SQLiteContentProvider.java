/*
 * An abstract ContentProvider base whose only state is a Boolean held separately for each calling
 * thread.
 */
package com.qualevel.diccionario.strongs.en.espanol.completo;

import android.content.ContentProvider;

public abstract class SQLiteContentProvider extends ContentProvider {

    private final ThreadLocal<Boolean> inTransaction = new ThreadLocal<Boolean>();
}
