/*
 * Stand-in for afinal's FinalDb (afinal is not served here): the calls the app makes, on the
 * platform's SQLite, one open database a name. Each class gets a table named after it with a column a field; a field named
 * id is the row key. Rows are written with bound values and read back into new objects.
 */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinalDb {
	/** One open database a name, shared by every caller. */
	private static final Map<String, FinalDb> OPEN = new HashMap<String, FinalDb>();
	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized FinalDb create(Context context, String dbName) {
		FinalDb db = OPEN.get(dbName);
		if (db == null || !db.db.isOpen()) {
			db = new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			OPEN.put(dbName, db);
		}
		return db;
	}

	public void save(Object entity) {
		Class<?> type = entity.getClass();
		createTable(type);
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(type)) {
				Object value = field.get(entity);
				if (!field.getName().equals("id") && value != null) {
					values.put(field.getName(), String.valueOf(value));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		db.insert(table(type), null, values);
	}

	public <T> List<T> findAllByWhere(Class<T> type, String where) {
		createTable(type);
		List<T> rows = new ArrayList<T>();
		Cursor cursor = db.rawQuery("SELECT * FROM " + table(type) + " WHERE " + where, null);
		try {
			while (cursor.moveToNext()) {
				T row = type.getDeclaredConstructor().newInstance();
				for (Field field : fields(type)) {
					int column = cursor.getColumnIndex(field.getName());
					if (column >= 0 && !cursor.isNull(column)) {
						Class<?> ft = field.getType();
						if (ft == int.class || ft == Integer.class) {
							field.set(row, cursor.getInt(column));
						} else if (ft == long.class || ft == Long.class) {
							field.set(row, cursor.getLong(column));
						} else {
							field.set(row, cursor.getString(column));
						}
					}
				}
				rows.add(row);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return rows;
	}

	private void createTable(Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(type) + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : fields(type)) {
			if (!field.getName().equals("id")) {
				sql.append(", ").append(field.getName()).append(" TEXT");
			}
		}
		db.execSQL(sql.append(")").toString());
	}

	private static String table(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
