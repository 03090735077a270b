package br.gov.alnovex.report.business.impl.etl.stages.relatoriosoperacionais.gestante;

import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * As fichas de uma cidadã lidas pelos quatro carregadores, cada um no seu conjunto; lidas só
 * depois que os quatro terminaram.
 */
@Getter
@Setter
public class LoadExtractRelatorioOperacionalGestanteDTO {

	private Long idCidadaoPec;
	/**
	 * Each set starts empty, and each loader replaces only its own set. A loader that finds
	 * nothing leaves an empty set, never null.
	 */
	private Set<LoadExtractRelatorioOperacionalGestanteFai.ResultDTO> resultFai = new HashSet<>();
	private Set<LoadExtractRelatorioOperacionalGestanteFao.ResultDTO> resultFao = new HashSet<>();
	private Set<LoadExtractRelatorioOperacionalGestanteFci.ResultDTO> resultFci = new HashSet<>();
	private Set<LoadExtractRelatorioOperacionalGestanteFvd.ResultDTO> resultFvd = new HashSet<>();
}
