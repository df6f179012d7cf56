/*
 * Gives every model base helpers for ReActiveAndroid queries: the companion runs whole-table
 * selects and deletes, lookups by id or by a free where clause, and batches of queries inside one
 * transaction, while getMany loads child rows whose foreign key column holds this model's id. The
 * table name comes lazily from the subclass's @Table annotation and is cached per instance.
 */
package com.alremex.common.utils.db

import android.content.Context
import com.reactiveandroid.Model
import com.reactiveandroid.ReActiveAndroid
import com.reactiveandroid.annotation.Table
import com.reactiveandroid.query.Delete
import com.reactiveandroid.query.ExecutableQueryBase
import com.reactiveandroid.query.Select
import com.alremex.common.utils.logging.RemoteLogger

abstract class AbstractModel : Model {

    @Transient
    protected var logger: RemoteLogger? = null

    private var cachedTableName: String? = null

    @Suppress("UNCHECKED_CAST")
    protected abstract val id: Long

    private val tableName: String
        get() {
            if (cachedTableName == null) {
                val annotation = javaClass.getAnnotation(Table::class.java)
                cachedTableName = annotation!!.name
            }

            return cachedTableName!!
        }

    protected constructor()

    protected constructor(context: Context) {
        this.logger = RemoteLogger.Instance.getLogger(context)
    }

    /**
     * Runs on a blank instance of type only to read its table name, so type needs a public
     * no-argument constructor. For example, foreignKey "parent", orderBy "created" and ascending
     * false give where "<table>.parent=?" bound to this id, ordered "created DESC".
     */
    protected fun <T : AbstractModel> getMany(type: Class<T>, foreignKey: String, orderBy: String, ascending: Boolean): List<T> {

        val template: AbstractModel = type.newInstance()

        return Select.from(type)
                .where(template.tableName + "." + foreignKey + "=?", id)
                .orderBy(orderBy + if (ascending) " ASC" else " DESC")
                .fetch()
    }

    companion object {

        fun <T : Model> getAll(type: Class<T>): List<T> {
            return Select.from(type).fetch()
        }

        fun <T : Model> deleteAll(type: Class<T>) {
            Delete.from(type).execute()
        }

        /**
         * Matches on a column literally named id and casts the single fetched row to T unchecked.
         */
        fun <T : AbstractModel> getById(cls: Class<out AbstractModel>, id: Long): T {
            @Suppress("UNCHECKED_CAST")
            return Select.from(cls)
                    .where("id = ?", id)
                    .fetchSingle() as T
        }

        fun <T : AbstractModel> get(cls: Class<out AbstractModel>, where: String, vararg parameters: Any): List<T> {
            @Suppress("UNCHECKED_CAST")
            return Select.from(cls)
                    .where(where, *parameters)
                    .fetch() as List<T>
        }

        /**
         * All queries share one transaction on AppDatabase. If any execute throws,
         * setTransactionSuccessful is skipped, so endTransaction in the finally block rolls back
         * every query already run.
         */
        fun runTransaction(vararg queryList: ExecutableQueryBase<*>) {
            val databaseInfo = ReActiveAndroid.getDatabase(AppDatabase::class.java)
            databaseInfo.beginTransaction()
            try {
                for (query in queryList) {
                    query.execute()
                }
                databaseInfo.writableDatabase.setTransactionSuccessful()
            } finally {
                databaseInfo.endTransaction()
            }
        }
    }
}
