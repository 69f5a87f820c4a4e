package com.ralvalor.pki.dao.bean;

public enum DatabaseTypeEnum {
    /*Mysql*/
    MYSQL(1, "mysql"),
    /*Sqlite*/
    SQLITE(2, "sqlite"),
    /*Postgesql*/
    POSTGRESQL(3, "postgresql");

    public int type;
    public String typeStr;

    DatabaseTypeEnum(int type, String typeStr) {
        this.type = type;
        this.typeStr = typeStr;
    }

    /**
     * @see 根据类型获取其描述信息
     * @param type
     * @return String
     */
    public static String getDescFromType(int type) {
        for (DatabaseTypeEnum t : values()) {
            // The boxed value is unboxed again for the comparison, so this is a plain int match.
            if (t.type == Integer.valueOf(type)) return t.typeStr;
        }
        // An unknown type code throws rather than returning null.
        throw new IllegalArgumentException(String.format("DatabaseTypeEnum 枚举转换异常[type=%s]", type));
    }
}
