/*
 * Loads one procedures form. The request path converts the request and delegates. The overload
 * writes the generic form row, then the form-level procedure fact, whose key ties every attendance
 * and procedure row to it. Attendances are numbered in order from 1, and each is loaded before its
 * procedure codes. IVCF data, when present, goes to ExtractIvcfService with the unit and
 * professional from the form header and the citizen from the attendance.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ExtractLotacaoHeaderFicha.LotacaoFicha;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoCabecalhoFichaServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoCabecalhoFichaServiceImpl.CabecalhoFichaDTO;
import br.gov.alnovex.report.business.impl.etl.fato.procedimento.FatoProcedimentoServiceImpl;
import br.gov.bradebex.esus.cds.transport.dto.procedimento.FichaProcedimentoChildTransport;
import br.gov.bradebex.esus.cds.transport.dto.procedimento.FichaProcedimentoMasterTransport;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.util.transport.TransportProcessorImpl;
import br.gov.bradebex.esus.util.transport.TransportProcessorRequestDto;
import br.gov.bradebex.esus.util.transport.TransportValidationException;
import br.gov.bradebex.esus.util.transport.TransportVersionNotSupportedException;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Ficha de procedimentos (FP): a linha de tb_fat_fichas, a da ficha em tb_fat_procedimento e, por
 * atendimento, a de tb_fat_proced_atend, uma de tb_fat_proced_atend_proced por código de
 * procedimento (os em branco ficam de fora) e a de tb_fat_ivcf quando o atendimento traz IVCF.
 */
@Component
public class ExtractFichaProcedimentosService extends AbstractSetpExtractStarter {

	/**
	 * Converts the request into a FichaProcedimentoMasterTransport for the request path.
	 */
	@Inject
	private TransportProcessorImpl cdsProcessor;

	@Inject
	private FatoCabecalhoFichaServiceImpl fatoCabecalhoFichaService;

	/**
	 * Writes the form, attendance and procedure rows; the form load returns the key the other two
	 * need.
	 */
	@Inject
	private FatoProcedimentoServiceImpl fatoProcedimentoService;

	/**
	 * Loads IVCF data for the attendances that carry it.
	 */
	@Inject
	private ExtractIvcfService extractIvcfService;

	@Override
	public TipoDadoTranspEnum tipoDadoTransp() {
		// ExtractDadoTranspService collects this id, so pending control rows of this type stay for
		// this extractor.
		return TipoDadoTranspEnum.CDS_FICHA_PROCEDIMENTOS;
	}

	@Override
	public void extract(ReportEtlContext reportEtlContext, TransportProcessorRequestDto request)
			throws TransportValidationException, Thrift2DtoConversionException, ETLException, TransportVersionNotSupportedException {
		// The cast expects a procedures form; any other transport type fails here with
		// ClassCastException before anything is written.
		FichaProcedimentoMasterTransport transport = (FichaProcedimentoMasterTransport) cdsProcessor.processTransportMigrated(request);
		extract(reportEtlContext, transport, TipoDadoTranspEnum.CDS_FICHA_PROCEDIMENTOS.getId(), request.getTpOrigemDadoTransp(),
				request.getUuidDadoTransp());
	}

	public void extract(ReportEtlContext reportEtlContext, FichaProcedimentoMasterTransport transport, Long tipoFicha, Long tipoOrigemDadoTransp,
			String uuidDadoTransp) throws ETLException {
		CabecalhoFichaDTO cabecalho = fatoCabecalhoFichaService.loadFichas(reportEtlContext, "FP", transport.getHeaderTransport(),
				transport.getUuidFicha(), transport.getTpCdsOrigem(), tipoFicha, tipoOrigemDadoTransp, uuidDadoTransp);
		// This key, together with the attendance number, identifies each attendance and its
		// procedures.
		Long coFatProcedimento = fatoProcedimentoService.load(reportEtlContext, cabecalho, transport);

		// 1-based position of the attendance in the ficha; its procedure rows carry the same number
		int atendimento = 0;
		for (FichaProcedimentoChildTransport child : transport.getAtendProcedimentos()) {
			atendimento++;
			// The attendance row is loaded even when the attendance has no procedure codes.
			fatoProcedimentoService.loadAtendimento(reportEtlContext, cabecalho, coFatProcedimento, atendimento, child);
			for (String procedimento : child.getProcedimentos()) {
				// A blank code is skipped without changing the attendance number: codes "A", ""
				// and "B" give two procedure rows, both with the same number.
				if (StringUtils.isNotBlank(procedimento)) {
					fatoProcedimentoService.loadProcedimento(reportEtlContext, cabecalho, coFatProcedimento, atendimento, child, procedimento);
				}
			}
			// A null IVCF skips only this call; the attendance and procedure rows above are
			// already loaded either way.
			if (child.getIvcf() != null) {
				// The unit (CNES, INE) and professional (CBO, CNS) come from the form header's
				// lotação and the date from the form. Only the citizen's CNS and CPF come from the
				// attendance, and the attendance number is not passed.
				LotacaoFicha lotacao = cabecalho.getLotacao();
				extractIvcfService.extract(reportEtlContext, child.getIvcf(), cabecalho.getUuidFicha(), child.getCnsCidadao(), child.getCpfCidadao(),
						tipoFicha, lotacao.getCnes(), cabecalho.getCodigoIbgeMunicipio(), lotacao.getIne(), lotacao.getCboProfissional(),
						lotacao.getCnsProfissional(), cabecalho.getData());
			}
		}
	}
}
