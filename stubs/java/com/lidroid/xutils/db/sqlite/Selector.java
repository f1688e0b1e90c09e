// Stand-in for xUtils 2 Selector: entity class plus one "column op ?" condition for DbUtils.findFirst.
package com.lidroid.xutils.db.sqlite;

public class Selector {
	private final Class<?> entityType;
	private String where;
	private String[] whereArgs;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/** 值作为SQL参数;null值写成IS NULL / IS NOT NULL */
	public Selector where(String columnName, String op, Object value) {
		if (value == null) {
			where = columnName + ("=".equals(op) ? " IS NULL" : " IS NOT NULL");
		} else {
			where = columnName + " " + op + " ?";
			whereArgs = new String[] { String.valueOf(value) };
		}
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String getWhere() {
		return where;
	}

	public String[] getWhereArgs() {
		return whereArgs;
	}
}
