/*
 * Defines a member-less interface, usable only as a type marker.
 */
package com.ralvalor.pki.ca.certmanager.service.template.bean.groups;

public interface SaveTemplate {

}
