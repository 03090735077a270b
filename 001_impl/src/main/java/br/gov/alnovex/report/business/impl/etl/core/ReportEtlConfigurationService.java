/*
 * Loads and stores the ETL settings as key-value text pairs: load reads every row into a map, and
 * save replaces all rows with the map's entries. The class-level @Transactional runs each call in
 * a transaction, so the delete and the inserts of save commit together.
 */
package br.gov.alnovex.report.business.impl.etl.core;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbReportEtlConfigs.tbReportEtlConfigs;

import br.gov.bradebex.esus.sql.query.SQLContext;
import br.gov.bradebex.esus.sql.query.SQLInsertWrapper;

import com.querydsl.core.Tuple;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Settings of the ETL kept between runs (tb_report_etl_configs), such as the page size of each
 * step.
 */
@Service
@Transactional
public class ReportEtlConfigurationService {

	private final SQLContext sqlContext;

	public ReportEtlConfigurationService(SQLContext sqlContext) {
		this.sqlContext = sqlContext;
	}

	public Map<String, String> load() {
		Map<String, String> configs = new HashMap<>();
		for (Tuple config : sqlContext.newQuery().select(tbReportEtlConfigs.noChave, tbReportEtlConfigs.dsValor).from(tbReportEtlConfigs).fetch()) {
			configs.put(config.get(tbReportEtlConfigs.noChave), config.get(tbReportEtlConfigs.dsValor));
		}
		return configs;
	}

	/**
	 * Replaces the stored settings by the given ones.
	 */
	public void save(Map<String, String> configs) {
		// All rows are deleted first, so a key missing from the map is dropped from the table.
		sqlContext.delete(tbReportEtlConfigs).execute();
		// An empty map leaves the table empty and executes no insert.
		if (!configs.isEmpty()) {
			SQLInsertWrapper insert = sqlContext.insert(tbReportEtlConfigs);
			configs.forEach((chave, valor) -> insert.set(tbReportEtlConfigs.noChave, chave).set(tbReportEtlConfigs.dsValor, valor).addBatch());
			insert.execute();
		}
	}
}
