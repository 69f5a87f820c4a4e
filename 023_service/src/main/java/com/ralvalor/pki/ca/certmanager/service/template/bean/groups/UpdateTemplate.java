/*
 * Declares an empty interface whose only possible use is as a type marker.
 */
package com.ralvalor.pki.ca.certmanager.service.template.bean.groups;

public interface UpdateTemplate {
}
