/*
 * Provides a member-less interface that serves solely as a type marker.
 */
package com.ralvalor.pki.ca.certmanager.service.template.bean.groups;

public interface UpdateTemplateStatus {
}
