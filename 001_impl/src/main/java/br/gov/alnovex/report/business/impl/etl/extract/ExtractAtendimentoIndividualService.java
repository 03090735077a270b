/*
 * Turns one decoded individual-care form into fact rows. The request overload decodes the payload
 * through the CDS processor and passes it to the public overload, which can also be called
 * directly with a transport. That overload first loads the tb_fat_fichas row from the header.
 * Then, for each child in order, it builds the care DTO from the header and the child and loads
 * it. The key it gets back is handed to the problem and item loaders, and the IVCF extraction runs
 * when the child carries one.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ExtractCabecalhoAtendimento;
import br.gov.alnovex.report.business.impl.etl.fato.atendimentoindividual.FatoAtendimentoIndividualItensServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.atendimentoindividual.FatoAtendimentoIndividualProblemasServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.atendimentoindividual.FatoAtendimentoIndividualServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.atendimentoindividual.FatoAtendimentoIndividualServiceImpl.FatoAtendimentoIndividualDTO;
import br.gov.alnovex.report.business.impl.etl.fato.atendimentoindividual.model.FatoAtendimentoIndividualProblemasDTO;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoAtendimentoServiceImpl.AtendimentoGravado;
import br.gov.alnovex.report.business.impl.etl.fato.common.ProblemaCondicaoDto;
import br.gov.alnovex.report.business.impl.etl.fato.fichas.FatoFichasServiceImpl;
import br.gov.bradebex.esus.cds.transport.dto.atendimentoindividual.FichaAtendimentoIndividualChildTransport;
import br.gov.bradebex.esus.cds.transport.dto.atendimentoindividual.FichaAtendimentoIndividualMasterTransport;
import br.gov.bradebex.esus.cds.transport.dto.atendimentoindividual.ResultadoExameTransport;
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
 * Uma ficha de atendimento individual em fatos: a linha de tb_fat_fichas e, por cidadão atendido,
 * o atendimento, seus problemas/condições e seus itens (exames, medicamentos, encaminhamentos,
 * solicitações de OCI) e o IVCF avaliado.
 */
@Component
public class ExtractAtendimentoIndividualService extends AbstractSetpExtractStarter {

	/**
	 * Decodes the serialized payload into the transport model, applying version migration as its
	 * method name states.
	 */
	@Inject
	private TransportProcessorImpl cdsProcessor;

	@Inject
	private FatoFichasServiceImpl fatoFichasService;

	@Inject
	private FatoAtendimentoIndividualServiceImpl fatoAtendimentoIndividualService;

	@Inject
	private FatoAtendimentoIndividualProblemasServiceImpl fatoAtendimentoIndividualProblemasService;

	@Inject
	private FatoAtendimentoIndividualItensServiceImpl fatoAtendimentoIndividualItensService;

	@Inject
	private ExtractIvcfService extractIvcfService;

	@Override
	public TipoDadoTranspEnum tipoDadoTransp() {
		// Makes the base starter select only pending rows of this form type.
		return TipoDadoTranspEnum.CDS_FICHA_ATENDIMENTO_INDIVIDUAL;
	}

	@Override
	public void extract(ReportEtlContext reportEtlContext, TransportProcessorRequestDto request)
			throws TransportValidationException, Thrift2DtoConversionException, ETLException, TransportVersionNotSupportedException {
		// The decoded object is cast to the master transport. A payload of another shape throws
		// ClassCastException, which the base loop records as that row's failure.
		FichaAtendimentoIndividualMasterTransport transport = (FichaAtendimentoIndividualMasterTransport) cdsProcessor.processTransportMigrated(request);
		// The form type id passed here is the same constant returned by tipoDadoTransp.
		extract(reportEtlContext, transport, TipoDadoTranspEnum.CDS_FICHA_ATENDIMENTO_INDIVIDUAL.getId(), request.getTpOrigemDadoTransp(),
				request.getUuidDadoTransp());
	}

	/**
	 * Sem o município do cabeçalho nada é carregado. A posição do cidadão na ficha (1 para o
	 * primeiro) liga o atendimento aos seus problemas e itens.
	 */
	public void extract(ReportEtlContext reportEtlContext, FichaAtendimentoIndividualMasterTransport transport, Long tipoFicha,
			Long tipoOrigemDadoTransp, String uuidDadoTransp) throws ETLException {
		VariasLotacoesHeaderTransport header = transport.getHeaderTransport();
		// The fichas row is loaded once per form, before any care row, using the header and the
		// form's uuid. "FAI" is passed along to ExtractCabecalhoAtendimento.
		fatoFichasService.load(reportEtlContext, ExtractCabecalhoAtendimento.fichas("FAI", header, transport.getUuidFicha(), transport.getTpCdsOrigem(),
				tipoFicha, tipoOrigemDadoTransp, uuidDadoTransp));

		// The counter advances for every child, so with three children the care rows get positions
		// 1, 2 and 3 in list order.
		int atendimento = 0;
		for (FichaAtendimentoIndividualChildTransport child : transport.getAtendimentosIndividuais()) {
			atendimento++;
			FatoAtendimentoIndividualDTO dto = new FatoAtendimentoIndividualDTO();
			// cabecalho fills the shared header fields, including the lotação, municipality and
			// date that the problem and IVCF steps read back from dto.
			ExtractCabecalhoAtendimento.cabecalho(dto, header, transport.getUuidFicha(), transport.getTpCdsOrigem(), atendimento, tipoFicha,
					tipoOrigemDadoTransp, uuidDadoTransp, child.getCns(), child.getCpfCidadao());
			dto.setTurno(child.getTurno());
			dto.setDataHoraFinalAtendimento(child.getDataHoraFinalAtendimento());
			dto.setPeso(child.getPeso());
			dto.setAltura(child.getAltura());
			dto.setPressaoSistolica(child.getPressaoSistolica());
			dto.setPressaoDiastolica(child.getPressaoDiastolica());
			dto.setTipoParticipacaoCidadao(child.getTipoParticipacaoCidadao());
			dto.setDum(child.getDum());
			dto.setIdadeGestacional(child.getIdadeGestacional());
			dto.setVacinaEmDia(child.getVacinaEmDia());
			// The problem and item steps run after this call because they need the
			// AtendimentoGravado it returns.
			AtendimentoGravado gravado = fatoAtendimentoIndividualService.load(reportEtlContext, dto);

			extractProblemas(reportEtlContext, child, dto, gravado);
			extractItens(reportEtlContext, child, gravado);
			// A child without an IVCF adds no IVCF rows. The professional data passed comes from
			// the principal lotação that cabecalho set on dto.
			if (child.getIvcf() != null) {
				extractIvcfService.extract(reportEtlContext, child.getIvcf(), transport.getUuidFicha(), dto.getCnsCidadao(), dto.getCpfCidadao(), tipoFicha,
						dto.getLotacaoPrincipal().getCnes(), dto.getCodigoIbgeMunicipio(), dto.getLotacaoPrincipal().getIne(),
						dto.getLotacaoPrincipal().getCboProfissional(), dto.getLotacaoPrincipal().getCnsProfissional(), dto.getData());
			}
		}
	}

	private void extractProblemas(ReportEtlContext reportEtlContext, FichaAtendimentoIndividualChildTransport child, FatoAtendimentoIndividualDTO dto,
			AtendimentoGravado gravado) throws ETLException {
		// The same DTO instance is reused for every problem of this care. The shared fields are
		// set once and only the problem changes per iteration.
		FatoAtendimentoIndividualProblemasDTO problemas = new FatoAtendimentoIndividualProblemasDTO();
		// Links each problem row to the care row through the key returned by the care load.
		problemas.setCoFatAtdInd(gravado.chave());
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
		problemas.setLotacaoAtendCompartilhado(dto.getLotacaoAtendCompartilhado());
		// An empty problem list loads no problem rows and leaves the care row on its own.
		for (ProblemaCondicaoTransport problema : child.getProblemasCondicoes()) {
			problemas.setProblemaCondicao(new ProblemaCondicaoDto(problema));
			fatoAtendimentoIndividualProblemasService.load(reportEtlContext, problemas);
		}
	}

	private void extractItens(ReportEtlContext reportEtlContext, FichaAtendimentoIndividualChildTransport child, AtendimentoGravado gravado)
			throws ETLException {
		// Solicited and evaluated exams go through the same loader, and only the last argument
		// differs: false for solicited, true for evaluated.
		for (String exame : child.getExamesSolicitados()) {
			fatoAtendimentoIndividualItensService.loadProcedimento(reportEtlContext, gravado, exame, false);
		}
		for (String exame : child.getExamesAvaliados()) {
			fatoAtendimentoIndividualItensService.loadProcedimento(reportEtlContext, gravado, exame, true);
		}
		// Exam results are passed to a separate loader as transport objects, not as codes.
		for (ResultadoExameTransport exame : child.getResultadosExames()) {
			fatoAtendimentoIndividualItensService.loadExame(reportEtlContext, gravado, exame);
		}
		for (String medicamento : child.getMedicamentos()) {
			fatoAtendimentoIndividualItensService.loadMedicamento(reportEtlContext, gravado, medicamento);
		}
		for (String encaminhamento : child.getEncaminhamentos()) {
			fatoAtendimentoIndividualItensService.loadEncaminhamento(reportEtlContext, gravado, encaminhamento);
		}
		// Each kind of item is loaded from its own list, in this fixed order, and every call is
		// tied to the same saved care.
		for (String oci : child.getSolicitacoesOci()) {
			fatoAtendimentoIndividualItensService.loadSolicitacaoOci(reportEtlContext, gravado, oci);
		}
	}
}
