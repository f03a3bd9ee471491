/*
 * Serializable holder for a subject's id and name, both strings.
 */
package com.oblerel.stucloud.bean;

import java.io.Serializable;

public class SubjectBean implements Serializable {

    public String id;

    public String subject_name;
}
