package br.gov.braretro.common.userstatistics;

/**
 * Stand-in for the application framework's statistics logging: the area a statistics line belongs
 * to.
 */
public enum LogStatisticsCategory {
	ETL
}
