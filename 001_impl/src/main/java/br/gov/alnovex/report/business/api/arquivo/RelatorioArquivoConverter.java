/*
 * Static two-way mapping between report choices and temporary-file attributes: a panel form type
 * gives the file identifier by building an enum constant name, and report type and file format
 * convert into each other.
 */
package br.gov.alnovex.report.business.api.arquivo;

import br.gov.alnovex.report.common.api.painelquadros.QuadroType;
import br.gov.alnovex.report.common.api.painelquadrosfichas.PainelFichasQuadroTypes;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioFormatoEnum;
import br.ufsc.bridge.pec.model.arquivo.ArquivoTemporarioIdentificadorEnum;

/**
 * De tipo de ficha e formato de relatório para o identificador e o formato do arquivo, e de volta.
 */
public final class RelatorioArquivoConverter {

	private RelatorioArquivoConverter() {
	}

	public static ArquivoTemporarioIdentificadorEnum getIdentificadorArquivoByQuadro(PainelFichasQuadroTypes type) {
		// The constant is found by name, so a type named FOO needs RELATORIO_FICHA_FOO in the
		// enum; otherwise valueOf throws IllegalArgumentException.
		return ArquivoTemporarioIdentificadorEnum.valueOf("RELATORIO_FICHA_" + type.name());
	}

	public static ArquivoTemporarioIdentificadorEnum getIdentificadorArquivoByQuadroSerieHist(PainelFichasQuadroTypes type) {
		// Same by-name rule with the RELATORIO_SERIE_HISTORICA_ prefix, so each form type needs a
		// second constant.
		return ArquivoTemporarioIdentificadorEnum.valueOf("RELATORIO_SERIE_HISTORICA_" + type.name());
	}

	public static ArquivoTemporarioFormatoEnum getFormatoArquivoByType(QuadroType quadroType) {
		// Only CSV_FILE gives CSV; every other type, and null, gives PDF.
		return QuadroType.CSV_FILE.equals(quadroType) ? ArquivoTemporarioFormatoEnum.CSV : ArquivoTemporarioFormatoEnum.PDF;
	}

	public static QuadroType getTypeByFormatArquivo(ArquivoTemporarioFormatoEnum formato) {
		// Only PDF maps back to JASPER_REPORTS_PDF, anything else to CSV_FILE, so any non-CSV type
		// comes back from a round trip as JASPER_REPORTS_PDF.
		return ArquivoTemporarioFormatoEnum.PDF.equals(formato) ? QuadroType.JASPER_REPORTS_PDF : QuadroType.CSV_FILE;
	}
}
