/*
 * A reply whose body is a HeaderUrl. The same class also serves as an ORMLite row, stored in table
 * header_url with uid and path columns.
 */
package com.dratevio.jietiwuyou.datamodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Description: 客户头像的指定
 */
public class UpdateUserHead extends BaseModel {

    public HeaderUrl body;

    /**
     * HeaderUrl is static, so ORMLite and Gson can create it without an enclosing reply instance.
     * The getters and setters only read and write the two fields.
     */
    @DatabaseTable(tableName = "header_url")
    public static class HeaderUrl {
        @DatabaseField(columnName = "uid")
        public String uid;
        @DatabaseField(columnName = "path")
        public String path;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
