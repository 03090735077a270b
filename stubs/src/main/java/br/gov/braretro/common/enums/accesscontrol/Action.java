package br.gov.braretro.common.enums.accesscontrol;

/**
 * Stand-in for the application framework's access-control actions.
 */
public enum Action {

	ACCESS
}
