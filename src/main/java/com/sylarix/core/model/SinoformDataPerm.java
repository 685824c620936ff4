/*
 * Stored in the MongoDB collection "SinoformDataPerm", each instance links one data record under a
 * form design to a subject, such as a user, department or superior department. Equality ignores
 * the Mongo id, so two stored copies of the same grant compare equal.
 */
package com.sylarix.core.model;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@Document("SinoformDataPerm")
@AllArgsConstructor
@NoArgsConstructor
public class SinoformDataPerm {
    /**
     * Values for subjectType.
     */
    public static final String SUBJECT_TYPE_USER = "user";
    public static final String SUBJECT_TYPE_DEPT = "dept";
    public static final String SUBJECT_TYPE_SUPER_DEPT = "superDept";

    @Id
    private String id;
    private String dataId;
    private String subjectType;
    private String formdesignId;
    private String subjectId;

    /**
     * Written by hand, so Lombok generates neither this nor hashCode; id is left out on purpose.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        SinoformDataPerm that = (SinoformDataPerm) o;
        return Objects.equals(this.dataId, that.dataId) &&
                Objects.equals(this.subjectType, that.subjectType) &&
                Objects.equals(this.formdesignId, that.formdesignId) &&
                Objects.equals(this.subjectId, that.subjectId);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, keeping the two consistent in hash-based sets.
        return Objects.hash(dataId, subjectType, formdesignId, subjectId);
    }

    /**
     * Returns dataId, subjectType, formdesignId and subjectId in that order; the runtime type is
     * String[], so storing a non-String element throws ArrayStoreException.
     */
    public Object[] getAllField() {
        return new String[]{dataId, subjectType, formdesignId, subjectId};
    }
}
