// Stand-in for xUtils 2 DbUtils: a small reflection ORM over one SQLite file (xUtils.db). A table
// per entity class, one column per field; an int/long field "id" is the autoincrement key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Only int and long fields become INTEGER columns. Every other type is stored as its toString text
 * and read back with getString, unlike xUtils' per-type column converters.
 */
public class DbUtils {
	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
	}

	public void save(Object entity) throws DbException {
		try {
			ContentValues values = new ContentValues();
			for (Field field : columns(entity.getClass())) {
				Object value = field.get(entity);
				if (isId(field)) {
					continue;
				} else if (value == null) {
					values.putNull(field.getName());
				} else if (isInteger(field.getType())) {
					values.put(field.getName(), ((Number) value).longValue());
				} else {
					values.put(field.getName(), value.toString());
				}
			}
			db.insertOrThrow(table(entity.getClass()), null, values);
		} catch (SQLException | IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			db.delete(table(entityType), null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** 第一条符合条件的记录,没有则null */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		Cursor cursor = null;
		try {
			cursor = db.query(table(type), null, selector.getWhere(), selector.getWhereArgs(), null, null, null, "1");
			if (!cursor.moveToFirst()) {
				return null;
			}
			Object entity = type.newInstance();
			for (Field field : columns(type)) {
				int i = cursor.getColumnIndex(field.getName());
				if (i < 0 || cursor.isNull(i)) {
					continue;
				}
				Class<?> t = field.getType();
				if (t == int.class || t == Integer.class) {
					field.set(entity, cursor.getInt(i));
				} else if (isInteger(t)) {
					field.set(entity, cursor.getLong(i));
				} else {
					field.set(entity, cursor.getString(i));
				}
			}
			return (T) entity;
		} catch (SQLException | ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** 表不存在时按字段建表,返回表名 */
	private String table(Class<?> entityType) {
		String name = entityType.getName().replace('.', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
		List<Field> fields = columns(entityType);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			sql.append(i > 0 ? ", " : "").append(field.getName()).append(isId(field) ? " INTEGER PRIMARY KEY AUTOINCREMENT"
					: isInteger(field.getType()) ? " INTEGER" : " TEXT");
		}
		db.execSQL(sql.append(")").toString());
		return name;
	}

	private static List<Field> columns(Class<?> entityType) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : entityType.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static boolean isId(Field field) {
		return field.getName().equals("id") && isInteger(field.getType());
	}

	private static boolean isInteger(Class<?> t) {
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}
}
