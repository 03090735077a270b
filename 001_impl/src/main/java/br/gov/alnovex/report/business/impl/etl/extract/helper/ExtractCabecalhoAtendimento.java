package br.gov.alnovex.report.business.impl.etl.extract.helper;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoAtendimentoServiceImpl.FatoAtendimentoDTO;
import br.gov.alnovex.report.business.impl.etl.fato.fichas.FatoFichasServiceImpl.FatoFichasDTO;
import br.gov.bradebex.esus.cds.transport.dto.common.VariasLotacoesHeaderTransport;

/**
 * O cabeçalho (várias lotações) das fichas de atendimento individual e odontológico: a linha de
 * tb_fat_fichas e o que cada cidadão atendido leva dele.
 */
public final class ExtractCabecalhoAtendimento {

	private ExtractCabecalhoAtendimento() {
	}

	/**
	 * A linha de tb_fat_fichas da ficha; sem o município do cabeçalho a ficha não é carregada.
	 */
	public static FatoFichasDTO fichas(String sigla, VariasLotacoesHeaderTransport header, String uuidFicha, Integer tpCdsOrigem, Long tipoFicha,
			Long tipoOrigemDadoTransp, String uuidDadoTransp) throws ETLException {
		// Checked before anything is built, so a ficha without a município produces no row. The
		// message carries the sigla and UUID.
		if (header.getCodigoIbgeMunicipio() == null) {
			throw new ETLException(sigla + " with UUID " + uuidFicha + " não processado. Codigbe is null");
		}
		FatoFichasDTO dto = new FatoFichasDTO();
		dto.setCodigoIbgeMunicipio(header.getCodigoIbgeMunicipio());
		// The main lotação must be present here. Only the INE is adjusted; the CNES is copied as
		// it comes.
		dto.setCnes(header.getLotacaoFormPrincipal().getCnes());
		dto.setIne(ETLHelper.adjustment(header.getLotacaoFormPrincipal().getIne()));
		dto.setTipoFicha(tipoFicha);
		dto.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
		dto.setCdsTipoOrigem(tpCdsOrigem);
		dto.setUuidFicha(uuidFicha);
		dto.setUuidDadoTransp(uuidDadoTransp);
		dto.setData(header.getDataAtendimento());
		return dto;
	}

	/**
	 * Põe no atendimento de posição atendimento (1 para o primeiro cidadão da ficha) o cabeçalho
	 * da ficha e o CNS e o CPF do cidadão, ajustados.
	 */
	public static void cabecalho(FatoAtendimentoDTO dto, VariasLotacoesHeaderTransport header, String uuidFicha, Integer tpCdsOrigem, int atendimento,
			Long tipoFicha, Long tipoOrigemDadoTransp, String uuidDadoTransp, String cnsCidadao, String cpfCidadao) {
		dto.setUuidFicha(uuidFicha);
		dto.setUuidDadoTransp(uuidDadoTransp);
		dto.setAtendimento(atendimento);
		dto.setTipoFicha(tipoFicha);
		dto.setTipoOrigemDadoTransp(tipoOrigemDadoTransp);
		dto.setCdsTipoOrigem(tpCdsOrigem);
		dto.setData(header.getDataAtendimento());
		dto.setCodigoIbgeMunicipio(header.getCodigoIbgeMunicipio());
		dto.setLotacaoPrincipal(ExtractLotacaoHeaderFicha.extract(header));
		dto.setLotacaoAtendCompartilhado(ExtractLotacaoHeaderFicha.extractCompartilhado(header));
		dto.setCnsCidadao(ETLHelper.adjustment(cnsCidadao));
		dto.setCpfCidadao(ETLHelper.adjustment(cpfCidadao));
	}
}
