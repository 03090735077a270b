package br.gov.alnovex.report.business.api.etl.dimensao.estatica;

import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;

import com.obdelix.seriet10.common.types.PageDTO;

import java.util.List;

/**
 * Dimensão estática listada para os filtros dos relatórios.
 */
public interface DimensaoEstaticaLoadPageService {

	/**
	 * Uma página das linhas, restrita aos identificadores de filters quando há algum.
	 */
	PageDTO<DimensaoSearchDto> loadPage(String query, int pageIndex, int pageLength, List<String> filters);
}
