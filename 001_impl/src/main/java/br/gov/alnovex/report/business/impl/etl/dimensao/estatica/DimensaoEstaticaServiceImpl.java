package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.SettingsLookupProcess;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;

import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.RelationalPath;

import lombok.Setter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Consulta comum das dimensões estáticas: a linha cujo nu_identificador é o código de origem.
 */
@Service
public class DimensaoEstaticaServiceImpl {

	/**
	 * A tabela da dimensão, sua chave e a coluna do código de origem.
	 */
	@Setter
	public static class Settings {
		private RelationalPath<?> table;
		private NumberPath<Long> collumnResult;
		private StringPath collumnIdentifier;
	}

	public Long lookup(ReportEtlContext reportEtlContext, Long identifier, Settings settings) throws ETLException {
		// Null stays null so it reaches the "-" row; other values use their decimal text, e.g. 7
		// becomes "7".
		return lookup(reportEtlContext, identifier == null ? null : identifier.toString(), settings);
	}

	/**
	 * Um código em branco é a linha "-" (não informado).
	 */
	public Long lookup(ReportEtlContext reportEtlContext, String identifier, Settings settings) throws ETLException {
		// Surrounding spaces are trimmed, so " 12 " matches "12". Empty or whitespace-only input
		// becomes "-".
		String codigo = StringUtils.defaultIfBlank(StringUtils.trim(identifier), "-");
		return reportEtlContext.lookup(new SettingsLookupProcess()
				.table(settings.table)
				.result(settings.collumnResult)
				.collumnIdentifier(settings.collumnIdentifier)
				.predicate(settings.collumnIdentifier.eq(codigo)));
	}
}
