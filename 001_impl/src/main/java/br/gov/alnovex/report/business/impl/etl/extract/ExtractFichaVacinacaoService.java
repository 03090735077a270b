/*
 * Loads a vaccination form into the report facts: the shared header service writes the form row
 * once, then each vaccination child becomes a row whose returned key ties its vaccine rows to it.
 * The request-based entry converts the raw transport and passes its own data type id. The public
 * overload takes an already converted transport and a tipoFicha chosen by the caller, which is how
 * the PEC encounter extractor reuses it. Header, child and vaccine loads must run in that order,
 * since each step needs the result of the one before.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoCabecalhoFichaServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoCabecalhoFichaServiceImpl.CabecalhoFichaDTO;
import br.gov.alnovex.report.business.impl.etl.fato.vacinacao.FatoVacinacaoServiceImpl;
import br.gov.bradebex.esus.cds.transport.dto.vacinacao.FichaVacinacaoChildTransport;
import br.gov.bradebex.esus.cds.transport.dto.vacinacao.FichaVacinacaoMasterTransport;
import br.gov.bradebex.esus.cds.transport.dto.vacinacao.VacinaRowTransport;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.util.transport.TransportProcessorImpl;
import br.gov.bradebex.esus.util.transport.TransportProcessorRequestDto;
import br.gov.bradebex.esus.util.transport.TransportValidationException;
import br.gov.bradebex.esus.util.transport.TransportVersionNotSupportedException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Ficha de vacinação (FV): a linha de tb_fat_fichas e, por atendimento, a de tb_fat_vacinacao com
 * uma linha de tb_fat_vacinacao_vacina por vacina. Também carrega a vacinação que vem dentro de um
 * atendimento do prontuário.
 */
@Component
public class ExtractFichaVacinacaoService extends AbstractSetpExtractStarter {

	@Inject
	private TransportProcessorImpl cdsProcessor;

	@Inject
	private FatoCabecalhoFichaServiceImpl fatoCabecalhoFichaService;

	@Inject
	private FatoVacinacaoServiceImpl fatoVacinacaoService;

	@Override
	public TipoDadoTranspEnum tipoDadoTransp() {
		return TipoDadoTranspEnum.CDS_FICHA_VACINACAO;
	}

	@Override
	public void extract(ReportEtlContext reportEtlContext, TransportProcessorRequestDto request)
			throws TransportValidationException, Thrift2DtoConversionException, ETLException, TransportVersionNotSupportedException {
		// The cast expects the processor to yield a FichaVacinacaoMasterTransport for this
		// request; any other type fails here with ClassCastException before anything is loaded.
		FichaVacinacaoMasterTransport transport = (FichaVacinacaoMasterTransport) cdsProcessor.processTransportMigrated(request);
		extract(reportEtlContext, transport, TipoDadoTranspEnum.CDS_FICHA_VACINACAO.getId(), request.getTpOrigemDadoTransp(),
				request.getUuidDadoTransp());
	}

	public void extract(ReportEtlContext reportEtlContext, FichaVacinacaoMasterTransport transport, Long tipoFicha, Long tipoOrigemDadoTransp,
			String uuidDadoTransp) throws ETLException {
		// The header is built once per form, and the same CabecalhoFichaDTO is shared by every
		// child and vaccine row below.
		CabecalhoFichaDTO cabecalho = fatoCabecalhoFichaService.loadFichas(reportEtlContext, "FV", transport.getHeaderTransport(),
				transport.getUuidFicha(), transport.getTpCdsOrigem(), tipoFicha, tipoOrigemDadoTransp, uuidDadoTransp);
		for (FichaVacinacaoChildTransport child : transport.getVacinacoes()) {
			Long coFatVacinacao = fatoVacinacaoService.load(reportEtlContext, cabecalho, child);
			// A child with no vaccines still leaves its vaccination row, only without vaccine
			// rows.
			for (VacinaRowTransport vacina : child.getVacinas()) {
				fatoVacinacaoService.loadVacina(reportEtlContext, cabecalho, coFatVacinacao, vacina);
			}
		}
	}
}
