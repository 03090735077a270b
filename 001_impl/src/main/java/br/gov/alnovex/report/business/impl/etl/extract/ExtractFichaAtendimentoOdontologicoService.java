/*
 * Loads one odontological attendance form into facts. The request path converts the raw request
 * and passes the typed transport on. The public overload writes the generic form row from the
 * multi-unit header, then walks the attended citizens in order. For each citizen it fills a DTO
 * from the shared header plus that citizen's own data, loads the attendance, and keeps the
 * returned AtendimentoGravado, which every later row of that citizen takes. Problems and
 * conditions go through extractProblemas; procedures, medications, referrals and exams are then
 * loaded one row per entry.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ExtractCabecalhoAtendimento;
import br.gov.alnovex.report.business.impl.etl.fato.atendimentoodonto.FatoAtendimentoOdontoItensServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.atendimentoodonto.FatoAtendimentoOdontoProblemasService;
import br.gov.alnovex.report.business.impl.etl.fato.atendimentoodonto.FatoAtendimentoOdontoServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.atendimentoodonto.FatoAtendimentoOdontoServiceImpl.FatoAtendimentoOdontoDTO;
import br.gov.alnovex.report.business.impl.etl.fato.atendimentoodonto.model.FatoAtendimentoOdontoProblemasDto;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoAtendimentoServiceImpl.AtendimentoGravado;
import br.gov.alnovex.report.business.impl.etl.fato.common.ProblemaCondicaoDto;
import br.gov.alnovex.report.business.impl.etl.fato.fichas.FatoFichasServiceImpl;
import br.gov.bradebex.esus.cds.transport.dto.atendimentoodontologico.FichaAtendimentoOdontologicoChildTransport;
import br.gov.bradebex.esus.cds.transport.dto.atendimentoodontologico.FichaAtendimentoOdontologicoMasterTransport;
import br.gov.bradebex.esus.cds.transport.dto.atendimentoodontologico.ProcedimentoQuantidadeTransport;
import br.gov.bradebex.esus.cds.transport.dto.common.ProblemaCondicaoTransport;
import br.gov.bradebex.esus.cds.transport.dto.common.VariasLotacoesHeaderTransport;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.util.transport.TransportProcessorImpl;
import br.gov.bradebex.esus.util.transport.TransportProcessorRequestDto;
import br.gov.bradebex.esus.util.transport.TransportValidationException;
import br.gov.bradebex.esus.util.transport.TransportVersionNotSupportedException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Uma ficha de atendimento odontológico em fatos: a linha de tb_fat_fichas e, por cidadão
 * atendido, o atendimento, seus problemas/condições e seus itens (procedimentos, medicamentos,
 * encaminhamentos, exames).
 */
@Component
public class ExtractFichaAtendimentoOdontologicoService extends AbstractSetpExtractStarter {

	/**
	 * Converts the request into a FichaAtendimentoOdontologicoMasterTransport for the request
	 * path.
	 */
	@Inject
	private TransportProcessorImpl cdsProcessor;

	@Inject
	private FatoFichasServiceImpl fatoFichasService;

	/**
	 * Loads the attendance fact and returns the AtendimentoGravado that the problem and item loads
	 * are given.
	 */
	@Inject
	private FatoAtendimentoOdontoServiceImpl fatoAtendimentoOdontoService;

	@Inject
	private FatoAtendimentoOdontoProblemasService fatoAtendimentoOdontoProblemasService;

	/**
	 * Writes one row per procedure, medication, referral or exam of an attendance.
	 */
	@Inject
	private FatoAtendimentoOdontoItensServiceImpl fatoAtendimentoOdontoItensService;

	@Override
	public TipoDadoTranspEnum tipoDadoTransp() {
		// ExtractDadoTranspService collects this id, so pending control rows of this type are left
		// for this extractor.
		return TipoDadoTranspEnum.CDS_FICHA_ATENDIMENTO_ODONTOLOGICO;
	}

	@Override
	public void extract(ReportEtlContext reportEtlContext, TransportProcessorRequestDto request)
			throws TransportValidationException, Thrift2DtoConversionException, ETLException, TransportVersionNotSupportedException {
		// The cast assumes an odontological form; any other transport type fails here with
		// ClassCastException before anything is loaded.
		FichaAtendimentoOdontologicoMasterTransport transport = (FichaAtendimentoOdontologicoMasterTransport) cdsProcessor.processTransportMigrated(request);
		extract(reportEtlContext, transport, TipoDadoTranspEnum.CDS_FICHA_ATENDIMENTO_ODONTOLOGICO.getId(), request.getTpOrigemDadoTransp(),
				request.getUuidDadoTransp());
	}

	/**
	 * Sem o município do cabeçalho nada é carregado. A posição do cidadão na ficha (1 para o
	 * primeiro) liga o atendimento aos seus problemas e itens.
	 */
	public void extract(ReportEtlContext reportEtlContext, FichaAtendimentoOdontologicoMasterTransport transport, Long tipoFicha,
			Long tipoOrigemDadoTransp, String uuidDadoTransp) throws ETLException {
		// One header serves the whole form: the form row and every citizen's DTO are built from
		// it.
		VariasLotacoesHeaderTransport header = transport.getHeaderTransport();
		// The form row is written once, before any citizen's attendance.
		fatoFichasService.load(reportEtlContext, ExtractCabecalhoAtendimento.fichas("FAO", header, transport.getUuidFicha(), transport.getTpCdsOrigem(),
				tipoFicha, tipoOrigemDadoTransp, uuidDadoTransp));

		// The counter starts at 0 and is incremented before use, so three citizens get 1, 2 and 3.
		// The number is passed to cabecalho, and extractProblemas reads it back through
		// dto.getAtendimento().
		int atendimento = 0;
		for (FichaAtendimentoOdontologicoChildTransport child : transport.getAtendimentosOdontologicos()) {
			atendimento++;
			FatoAtendimentoOdontoDTO dto = new FatoAtendimentoOdontoDTO();
			// The CNS and CPF are per citizen, while the unit, date and form identifiers come from
			// the shared header.
			ExtractCabecalhoAtendimento.cabecalho(dto, header, transport.getUuidFicha(), transport.getTpCdsOrigem(), atendimento, tipoFicha,
					tipoOrigemDadoTransp, uuidDadoTransp, child.getCnsCidadao(), child.getCpfCidadao());
			dto.setTurno(child.getTurno());
			dto.setDataHoraFinalAtendimento(child.getDataHoraFinalAtendimento());
			dto.setPeso(child.getPeso());
			dto.setAltura(child.getAltura());
			dto.setPressaoSistolica(child.getPressaoSistolica());
			dto.setPressaoDiastolica(child.getPressaoDiastolica());
			dto.setGestante(child.getGestante());
			dto.setTratamentoConcluido(child.getTratamentoConcluido());
			// The attendance has to be loaded before its problems and items, because all of them
			// take the returned record.
			AtendimentoGravado gravado = fatoAtendimentoOdontoService.load(reportEtlContext, dto);

			extractProblemas(reportEtlContext, child, dto, gravado);
			for (ProcedimentoQuantidadeTransport procedimento : child.getProcedimentos()) {
				// Every procedure row of this attendance gets the CBO of the DTO's main lotação.
				fatoAtendimentoOdontoItensService.loadProcedimento(reportEtlContext, gravado, dto.getLotacaoPrincipal().getCboProfissional(), procedimento);
			}
			// Medications, referrals and exams are plain strings, loaded one row each in list
			// order.
			for (String medicamento : child.getMedicamentos()) {
				fatoAtendimentoOdontoItensService.loadMedicamento(reportEtlContext, gravado, medicamento);
			}
			for (String encaminhamento : child.getEncaminhamentos()) {
				fatoAtendimentoOdontoItensService.loadEncaminhamento(reportEtlContext, gravado, encaminhamento);
			}
			for (String exame : child.getExames()) {
				fatoAtendimentoOdontoItensService.loadExame(reportEtlContext, gravado, exame);
			}
		}
	}

	/**
	 * Copies the attendance identifiers once into a single DTO, then for each problem or condition
	 * swaps in a new ProblemaCondicaoDto and loads it. The same DTO object is passed to every
	 * load, and an empty list writes nothing.
	 */
	private void extractProblemas(ReportEtlContext reportEtlContext, FichaAtendimentoOdontologicoChildTransport child, FatoAtendimentoOdontoDTO dto,
			AtendimentoGravado gravado) throws ETLException {
		FatoAtendimentoOdontoProblemasDto problemas = new FatoAtendimentoOdontoProblemasDto();
		// The chave() of the loaded attendance is the key that ties each problem row to it.
		problemas.setCoFatAtdOdnt(gravado.chave());
		problemas.setUuidFicha(dto.getUuidFicha());
		problemas.setUuidDadoTransp(dto.getUuidDadoTransp());
		problemas.setAtendimento(dto.getAtendimento());
		problemas.setTipoFicha(dto.getTipoFicha());
		problemas.setTipoOrigemDadoTransp(dto.getTipoOrigemDadoTransp());
		problemas.setCdsTipoOrigem(dto.getCdsTipoOrigem());
		problemas.setData(dto.getData());
		problemas.setCodigoIbgeMunicipio(dto.getCodigoIbgeMunicipio());
		problemas.setCnsCidadao(dto.getCnsCidadao());
		problemas.setCpfCidadao(dto.getCpfCidadao());
		problemas.setLotacaoPrincipal(dto.getLotacaoPrincipal());
		// The shared-attendance lotação is copied too, so problem rows carry both lotações of the
		// attendance.
		problemas.setLotacaoAtendimentoCompartilhado(dto.getLotacaoAtendCompartilhado());
		for (ProblemaCondicaoTransport problema : child.getProblemasCondicoes()) {
			problemas.setProblemaCondicao(new ProblemaCondicaoDto(problema));
			fatoAtendimentoOdontoProblemasService.load(reportEtlContext, problemas);
		}
	}
}
