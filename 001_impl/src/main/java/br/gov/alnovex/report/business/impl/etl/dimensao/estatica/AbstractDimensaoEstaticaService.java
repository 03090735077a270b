/*
 * Gives each fixed dimension table two services: turning a source code into the table's key, and a
 * searchable page of its rows. The constructor records the key, code and description columns once
 * and packs the table, key and code column into a Settings object. Both lookup overloads hand that
 * object to DimensaoEstaticaServiceImpl, which matches the trimmed code against nu_identificador
 * and maps blank codes to "-". loadPage projects the same columns into DimensaoSearchDto and pages
 * them through DimensaoServiceImpl, ordered by key.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.dimensao.DimensaoServiceImpl;
import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;
import br.gov.alnovex.report.common.api.relatorios.MDimensaoSearchDto;
import br.ufsc.bridge.querydsl.selection.Select;

import com.obdelix.seriet10.common.types.PageDTO;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.RelationalPath;

import java.util.List;

import javax.inject.Inject;

import org.springframework.transaction.annotation.Transactional;

/**
 * Uma dimensão estática: tabela fixa com chave, código de origem (nu_identificador) e descrição.
 * As subclasses só dizem quais são as colunas.
 */
@Transactional
public abstract class AbstractDimensaoEstaticaService {

	@Inject
	DimensaoEstaticaServiceImpl dimensaoEstaticaServiceImpl;

	@Inject
	DimensaoServiceImpl dimensaoServiceImpl;

	private final RelationalPath<?> table;
	private final NumberPath<Long> id;
	private final StringPath nuIdentificador;
	private final StringPath descricao;
	/**
	 * Built once in the constructor and reused by every lookup; the description column is left out
	 * because lookups only match the code and return the key.
	 */
	private final DimensaoEstaticaServiceImpl.Settings settings = new DimensaoEstaticaServiceImpl.Settings();

	protected AbstractDimensaoEstaticaService(RelationalPath<?> table, NumberPath<Long> id, StringPath nuIdentificador, StringPath descricao) {
		this.table = table;
		this.id = id;
		this.nuIdentificador = nuIdentificador;
		this.descricao = descricao;
		settings.setTable(table);
		settings.setCollumnResult(id);
		settings.setCollumnIdentifier(nuIdentificador);
	}

	public Long lookup(ReportEtlContext reportEtlContext, Long identifier) throws ETLException {
		return dimensaoEstaticaServiceImpl.lookup(reportEtlContext, identifier, settings);
	}

	public Long lookup(ReportEtlContext reportEtlContext, String identifier) throws ETLException {
		return dimensaoEstaticaServiceImpl.lookup(reportEtlContext, identifier, settings);
	}

	public PageDTO<DimensaoSearchDto> loadPage(String query, int pageIndex, int pageLength, List<String> filters) {
		Select<DimensaoSearchDto> select = new Select<>(DimensaoSearchDto.class);
		select.as(id, MDimensaoSearchDto.meta.id);
		select.as(descricao, MDimensaoSearchDto.meta.descricao);
		select.as(nuIdentificador, MDimensaoSearchDto.meta.nuIdentificador);

		DimensaoServiceImpl.SettingLoadPage<DimensaoSearchDto> config = new DimensaoServiceImpl.SettingLoadPage<>();
		config.setSelection(select);
		config.setDimenssion(table);
		// Each filter is compared as text with nu_identificador, and a null or empty list leaves
		// the page unfiltered; no free-text column is set, so the query string adds no LIKE
		// condition.
		config.setListIn(filters);
		config.setColumnFilterIn(nuIdentificador);
		config.setOrderedBy(id.asc());
		return dimensaoServiceImpl.loadPage(query, pageIndex, pageLength, config);
	}
}
