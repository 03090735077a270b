/*
 * Splits one PEC encounter transport into its parts and hands each part that is present to the
 * extractor of that form type. Each call passes the PEC data type id as tipoFicha, together with
 * the request's origin and uuid. Parts are checked and loaded one after another in a fixed order;
 * no exception is caught here, so a failure in one part stops the parts after it for this request.
 * Shared care departs from the common signature: its extractor takes only the context and the
 * transport.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.bradebex.esus.cds.vcurrent.transport.dto.pec.EsusPecAtendimentoTransport;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.util.transport.TransportProcessorImpl;
import br.gov.bradebex.esus.util.transport.TransportProcessorRequestDto;
import br.gov.bradebex.esus.util.transport.TransportValidationException;
import br.gov.bradebex.esus.util.transport.TransportVersionNotSupportedException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Atendimento do prontuário (PEC): cada parte que o atendimento traz é carregada pelo extrator da
 * ficha do seu tipo, com o tipo de ficha do PEC; as partes ausentes não gravam nada.
 */
@Component
public class ExtractPecAtendimentoService extends AbstractSetpExtractStarter {

	/**
	 * Converts the raw request into the PEC transport that is then split by part.
	 */
	@Inject
	private TransportProcessorImpl cdsProcessor;

	@Inject
	private ExtractAtendimentoIndividualService extractAtendimentoIndividualService;

	@Inject
	private ExtractFichaProcedimentosService extractFichaProcedimentosService;

	@Inject
	private ExtractFichaAtendimentoOdontologicoService extractFichaAtendimentoOdontologicoService;

	@Inject
	private ExtractAtendimentoDomiciliarService extractAtendimentoDomiciliarService;

	@Inject
	private ExtractFichaAvaliacaoElegibilidadeService extractFichaAvaliacaoElegibilidadeService;

	@Inject
	private ExtractFichaComplementarService extractFichaComplementarService;

	@Inject
	private ExtractFichaVacinacaoService extractFichaVacinacaoService;

	@Inject
	private ExtractFichaMarcadoresConsumoAlimentarService extractFichaMarcadoresConsumoAlimentarService;

	@Inject
	private ExtractPecCuidadoCompartilhadoService extractPecCuidadoCompartilhadoService;

	@Override
	public TipoDadoTranspEnum tipoDadoTransp() {
		return TipoDadoTranspEnum.ESUS_PEC_ATENDIMENTO;
	}

	@Override
	public void extract(ReportEtlContext reportEtlContext, TransportProcessorRequestDto request)
			throws TransportValidationException, Thrift2DtoConversionException, ETLException, TransportVersionNotSupportedException {
		// The cast expects an EsusPecAtendimentoTransport; any other converted type raises
		// ClassCastException before any part loads.
		EsusPecAtendimentoTransport transport = (EsusPecAtendimentoTransport) cdsProcessor.processTransportMigrated(request);
		// Every part is tagged with the PEC type id rather than the id its own form type carries
		// when it arrives alone; vaccination here, for example, gets ESUS_PEC_ATENDIMENTO instead
		// of CDS_FICHA_VACINACAO.
		Long tipoFicha = TipoDadoTranspEnum.ESUS_PEC_ATENDIMENTO.getId();
		Long tipoOrigemDadoTransp = request.getTpOrigemDadoTransp();
		String uuidDadoTransp = request.getUuidDadoTransp();

		// Each part is optional: an encounter carrying only a procedure part skips every other
		// branch and writes only that part's rows.
		if (transport.getAtendimentoIndividual() != null) {
			extractAtendimentoIndividualService.extract(reportEtlContext, transport.getAtendimentoIndividual(), tipoFicha, tipoOrigemDadoTransp, uuidDadoTransp);
		}
		if (transport.getProcedimento() != null) {
			extractFichaProcedimentosService.extract(reportEtlContext, transport.getProcedimento(), tipoFicha, tipoOrigemDadoTransp, uuidDadoTransp);
		}
		if (transport.getAtendimentoOdontologico() != null) {
			extractFichaAtendimentoOdontologicoService.extract(reportEtlContext, transport.getAtendimentoOdontologico(), tipoFicha, tipoOrigemDadoTransp,
					uuidDadoTransp);
		}
		if (transport.getAtendimentoDomiciliar() != null) {
			extractAtendimentoDomiciliarService.extract(reportEtlContext, transport.getAtendimentoDomiciliar(), tipoFicha, tipoOrigemDadoTransp, uuidDadoTransp);
		}
		if (transport.getAvaliacaoElegibilidade() != null) {
			extractFichaAvaliacaoElegibilidadeService.extract(reportEtlContext, transport.getAvaliacaoElegibilidade(), tipoFicha, tipoOrigemDadoTransp,
					uuidDadoTransp);
		}
		if (transport.getComplementarZikaMicrocefalia() != null) {
			extractFichaComplementarService.extract(reportEtlContext, transport.getComplementarZikaMicrocefalia(), tipoFicha, tipoOrigemDadoTransp,
					uuidDadoTransp);
		}
		if (transport.getVacinacao() != null) {
			// Uses the public overload, which takes an already converted vaccination transport.
			extractFichaVacinacaoService.extract(reportEtlContext, transport.getVacinacao(), tipoFicha, tipoOrigemDadoTransp, uuidDadoTransp);
		}
		if (transport.getConsumoAlimentar() != null) {
			extractFichaMarcadoresConsumoAlimentarService.extract(reportEtlContext, transport.getConsumoAlimentar(), tipoFicha, tipoOrigemDadoTransp,
					uuidDadoTransp);
		}
		if (transport.getCuidadoCompartilhado() != null) {
			// No tipoFicha, origin or uuid is passed, so the shared care row gets none of the
			// request's identifiers from here.
			extractPecCuidadoCompartilhadoService.extract(reportEtlContext, transport.getCuidadoCompartilhado());
		}
	}
}
