/*
 * Loads a shared care transport by handing it to the shared care fact service, which writes the
 * row. Two entries lead to the same load: the request-based one converts a transport of its own
 * type, and the public overload takes a transport already converted, which is the one the PEC
 * encounter extractor calls.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.fato.cuidadocompartilhado.FatoCuidadoCompartilhadoServiceImpl;
import br.gov.bradebex.esus.cds.transport.dto.cuidadocompartilhado.CuidadoCompartilhadoTransport;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.util.transport.TransportProcessorImpl;
import br.gov.bradebex.esus.util.transport.TransportProcessorRequestDto;
import br.gov.bradebex.esus.util.transport.TransportValidationException;
import br.gov.bradebex.esus.util.transport.TransportVersionNotSupportedException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Cuidado compartilhado do prontuário: a linha de tb_fat_cuidado_compartilhado (não tem cabeçalho
 * de ficha, então não grava tb_fat_fichas).
 */
@Component
public class ExtractPecCuidadoCompartilhadoService extends AbstractSetpExtractStarter {

	@Inject
	private TransportProcessorImpl cdsProcessor;

	@Inject
	private FatoCuidadoCompartilhadoServiceImpl fatoCuidadoCompartilhadoService;

	@Override
	public TipoDadoTranspEnum tipoDadoTransp() {
		return TipoDadoTranspEnum.ESUS_PEC_CUIDADO_COMPARTILHADO;
	}

	@Override
	public void extract(ReportEtlContext reportEtlContext, TransportProcessorRequestDto request)
			throws TransportValidationException, Thrift2DtoConversionException, ETLException, TransportVersionNotSupportedException {
		// The cast expects a CuidadoCompartilhadoTransport; any other type raises
		// ClassCastException before the load.
		extract(reportEtlContext, (CuidadoCompartilhadoTransport) cdsProcessor.processTransportMigrated(request));
	}

	/**
	 * Takes no tipoFicha, origin or uuid, unlike the other form extractors, so only the context
	 * and the transport reach the fact service.
	 */
	public void extract(ReportEtlContext reportEtlContext, CuidadoCompartilhadoTransport transport) throws ETLException {
		fatoCuidadoCompartilhadoService.load(reportEtlContext, transport);
	}
}
