/*
 * Produces merged PDF bytes for medication prescriptions and their attached consent forms, for two
 * cases: a first print built from medication data sent by the caller, and a reprint built from
 * prescription rows loaded from the database. Both paths turn their input into prescription row
 * items, ask the injected prescription service for one or more PDF byte arrays per receipt or
 * attachment, and join them with the PDF merger. Reprinting goes through
 * gerarRelatorioReimpressao, which prints each still-active prescription followed by its matching
 * forms, then appends the forms that matched no printed prescription. Checked report exceptions
 * become HTTP bad-request errors.
 */
package br.ufsc.bridge.esus.integration;

import br.gov.bradebex.esus.enums.DisponibilidadeHorusEnum;
import br.gov.bradebex.esus.enums.UnidadeMedidaTempoDbEnum;
import br.gov.bradebex.esus.model.res.Atendimento;
import br.gov.bradebex.esus.model.res.AtendimentoProfissional;
import br.gov.bradebex.esus.model.res.q4.QAtendimento;
import br.gov.bradebex.esus.model.res.q4.QAtendimentoProfissional;
import br.gov.bradebex.esus.model.res.q4.QProntuario;
import br.gov.bradebex.esus.model.res.receita.AplicacaoMedicamento;
import br.gov.bradebex.esus.model.res.receita.FormaFarmaceutica;
import br.gov.bradebex.esus.model.res.receita.Medicamento;
import br.gov.bradebex.esus.model.res.receita.MedicamentoCatmat;
import br.gov.bradebex.esus.model.res.receita.PrincipioAtivo;
import br.gov.bradebex.esus.model.res.receita.ReceitaMedicamento;
import br.gov.bradebex.esus.model.res.receita.UnidadeMedida;
import br.gov.bradebex.esus.model.res.receita.UnidadeMedidaTempo;
import br.gov.bradebex.esus.model.res.receita.q4.QAplicacaoMedicamento;
import br.gov.bradebex.esus.model.res.receita.q4.QFormaFarmaceutica;
import br.gov.bradebex.esus.model.res.receita.q4.QMedicamento;
import br.gov.bradebex.esus.model.res.receita.q4.QMedicamentoCatmat;
import br.gov.bradebex.esus.model.res.receita.q4.QPrincipioAtivo;
import br.gov.bradebex.esus.model.res.receita.q4.QReceitaMedicamento;
import br.gov.bradebex.esus.model.res.receita.q4.QUnidadeMedida;
import br.gov.bradebex.esus.model.res.receita.q4.QUnidadeMedidaTempo;
import br.gov.bradebex.esus.pec.business.impl.user.receita.ReceitaServiceImpl;
import br.gov.bradebex.esus.types.material.MedicamentoDto;
import br.gov.bradebex.esus.user.UnidadeMedidaDto;
import br.gov.bradebex.esus.user.receita.ReceitaMedicamentoConverter;
import br.gov.bradebex.esus.user.receita.filter.ReceitaMedicamentoPageSeletor;
import br.gov.bradebex.esus.user.receita.prescricaoatendimento.ReceitaAttachmentFilter;
import br.gov.bradebex.esus.user.receita.prescricaoatendimento.ReceitaAttachmentPrintDto;
import br.gov.bradebex.esus.user.receita.prescricaoatendimento.ReceitaReportAttachmentRowItem;
import br.gov.bradebex.esus.user.receita.prescricaoatendimento.detail.FormaFarmaceuticaSelectDto;
import br.gov.bradebex.esus.user.receita.prescricaoatendimento.listing.ReceitaMedicamentoPrescricaoRowItem;
import br.gov.bradebex.esus.user.receita.prescricaoatendimento.listing.ReceitaMedicamentoRowItem;
import br.ufsc.bridge.esus.EsusUtils;
import br.ufsc.bridge.pec.backend.common.util.DateUtils;
import br.ufsc.bridge.pec.backend.integration.PrescricaoMedicamentoEsusService;
import br.ufsc.bridge.pec.backend.integration.enums.ListaMedicamentoEnum;
import br.ufsc.bridge.pec.backend.integration.enums.ReceitaAttachment;
import br.ufsc.bridge.pec.backend.integration.model.ImpressaoMedicamentosDto;
import br.ufsc.bridge.pec.backend.integration.model.ImpressaoTermosDto;
import br.ufsc.bridge.pec.backend.integration.model.MedicamentoToPrintDto;
import br.ufsc.bridge.pec.backend.integration.model.ReimpressaoReceitaMedicamentosDto;
import br.ufsc.bridge.pec.backend.report.ByteArrayReportPdfMerger;
import br.ufsc.bridge.pec.backend.report.util.JasperUtils;
import br.ufsc.bridge.pec.backend.security.exception.HttpBadRequest;
import br.ufsc.bridge.pec.data.DAO;

import com.querydsl.core.Tuple;
import com.obdelix.seriet10.common.business.exceptions.T10Exception;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Primary makes Spring inject this bean wherever a PrescricaoMedicamentoEsusService is requested
 * and several implementations exist.
 */
@Primary
@Service
public class EsusPrescricaoMedicamentoService implements PrescricaoMedicamentoEsusService {

	/**
	 * Renders the prescription and attachment reports; every PDF fragment in this class comes from
	 * it.
	 */
	private final ReceitaServiceImpl service;
	/**
	 * Joins the list of PDF byte arrays into a single document, in list order.
	 */
	private final ByteArrayReportPdfMerger byteArrayReportPdfMerger;
	/**
	 * Source of entity lookups and of the Querydsl query factory used by every query here.
	 */
	private final DAO dao;

	/**
	 * Looks up the encounter first because the selector and the attachment filter both need its
	 * professional encounter id and the citizen id from its record. Reports come out in this
	 * order: the prescriptions, then the forms in the order the caller listed them.
	 */
	public byte[] imprimirMedicamentos(final ImpressaoMedicamentosDto dto) {
		final Atendimento atendimento = this.dao.find(Atendimento.class, dto.getAtendimentoId());

		final ReceitaMedicamentoPageSeletor seletor = new ReceitaMedicamentoPageSeletor();
		// Integer.MAX_VALUE as page length keeps the selector from paging the prescription rows.
		seletor.setPageLength(Integer.MAX_VALUE);
		seletor.setUserData(dto.getUserPrincipal());
		seletor.setAtendimentoProfId(atendimento.getAtendimentoProfissionalId());
		seletor.setCidadaoId(atendimento.getProntuario().getCidadaoId());
		seletor.setProntuarioId(atendimento.getProntuarioId());

		try {
			// Row items are built from the caller's DTO rather than from stored prescriptions, so
			// unsaved or edited values print as sent.
			final List<ReceitaMedicamentoPrescricaoRowItem> medicamentos = this.getRowItem(dto);

			// The isPrescricaoDigital flag from the request decides the digital variant here,
			// while the reprint path always passes false.
			final List<byte[]> reports = this.service.loadReceitaForPrint(medicamentos, seletor, dto.isPrescricaoDigital());

			final List<ImpressaoTermosDto> termos = dto.getTermos();
			// Forms are optional: a null or empty list prints only the prescriptions.
			if (termos != null && !termos.isEmpty()) {
				// The locality comes from the request DTO here, whereas the reprint path uses the
				// municipality of the user's access.
				final ReceitaAttachmentFilter filter = this.getAttachmentFilter(atendimento.getAtendimentoProfissionalId(), atendimento.getProntuario().getCidadaoId(), dto.getLocalidadeId());
				final ReceitaAttachmentPrintDto printDto = new ReceitaAttachmentPrintDto();
				printDto.setAttachments(this.mapearAttachments(termos, dto.getIsotretinoinaTretinoinaAcitretinaSub()));
				final List<byte[]> attachmentsByteList = this.service.loadAttachments(printDto, filter);
				reports.addAll(attachmentsByteList);
			}

			// Only T10Exception is caught; the merged bytes are returned only when every report
			// loaded.
			return this.byteArrayReportPdfMerger.merge(reports);
		} catch (final T10Exception e) {
			throw new HttpBadRequest("Erro ao imprimir prescrição.", e);
		}
	}

	/**
	 * Delegates generation and ordering to gerarRelatorioReimpressao and only merges the
	 * fragments.
	 */
	public byte[] reimprimirMedicamentos(final ReimpressaoReceitaMedicamentosDto input) {
		return this.byteArrayReportPdfMerger.merge(this.gerarRelatorioReimpressao(input));
	}

	/**
	 * Loads one tuple per requested prescription with everything needed to rebuild its row: drug,
	 * CATMAT entry, active ingredient, units, dosage form, route and encounter. Catalog entry,
	 * active ingredient and dose unit are left joins, so those slots can be null; the inner joins
	 * drop a prescription lacking a treatment time unit, dosage form or route.
	 */
	private List<Tuple> fetchReceitaTuples(final List<Long> receitaMedicamentoIds) {
		return this.dao.queryFactory().select(QReceitaMedicamento.receitaMedicamento,
						QMedicamento.medicamento,
						QMedicamentoCatmat.medicamentoCatmat,
						QUnidadeMedidaTempo.unidadeMedidaTempo,
						QFormaFarmaceutica.formaFarmaceutica,
						QUnidadeMedida.unidadeMedida,
						QAtendimento.atendimento,
						QAtendimentoProfissional.atendimentoProfissional,
						QAplicacaoMedicamento.aplicacaoMedicamento,
						QPrincipioAtivo.principioAtivo)
				.from(QReceitaMedicamento.receitaMedicamento)
				.join(QAtendimentoProfissional.atendimentoProfissional).on(QAtendimentoProfissional.atendimentoProfissional.id.eq(QReceitaMedicamento.receitaMedicamento.atendimentoProfissional().id))
				.join(QAtendimento.atendimento).on(QAtendimentoProfissional.atendimentoProfissional.atendimento().id.eq(QAtendimento.atendimento.id))
				.join(QReceitaMedicamento.receitaMedicamento.medicamento(), QMedicamento.medicamento)
				.leftJoin(QMedicamentoCatmat.medicamentoCatmat).on(QMedicamentoCatmat.medicamentoCatmat.medicamento().id.eq(QMedicamento.medicamento.id))
				.leftJoin(QPrincipioAtivo.principioAtivo).on(QPrincipioAtivo.principioAtivo.id.eq(QMedicamentoCatmat.medicamentoCatmat.principioAtivo().id))
				.leftJoin(QUnidadeMedida.unidadeMedida).on(QUnidadeMedida.unidadeMedida.id.eq(QReceitaMedicamento.receitaMedicamento.unidadeMedidaDose().id))
				.join(QUnidadeMedidaTempo.unidadeMedidaTempo).on(QReceitaMedicamento.receitaMedicamento.medidaTempoTratamento().id.eq(QUnidadeMedidaTempo.unidadeMedidaTempo.id))
				.join(QFormaFarmaceutica.formaFarmaceutica).on(QFormaFarmaceutica.formaFarmaceutica.id.eq(QMedicamento.medicamento.formaFarmaceutica().id))
				.join(QAplicacaoMedicamento.aplicacaoMedicamento).on(QAplicacaoMedicamento.aplicacaoMedicamento.id.eq(QReceitaMedicamento.receitaMedicamento.aplicacaoMedicamento().id))
				.where(QReceitaMedicamento.receitaMedicamento.id.in(receitaMedicamentoIds)
											  .and(QReceitaMedicamento.receitaMedicamento.dtFimTratamento.goe(DateUtils.cleanupTimeFromDate(Date.from(Instant.now()))).or(QReceitaMedicamento.receitaMedicamento.medidaTempoTratamento().id.eq(UnidadeMedidaTempoDbEnum.INDETERMINADO.getId()))
											  .and(QReceitaMedicamento.receitaMedicamento.tratamentoInterrompido.eq(false))))
				.fetch();
	}

	/**
	 * Turns form requests into report attachment rows, one per recognised form, keeping the
	 * caller's order. Form types not named in the switch add nothing.
	 */
	private List<ReceitaReportAttachmentRowItem> mapearAttachments(final List<ImpressaoTermosDto> termos, final String isotretinoinaTretinoinaAcitretinaSub) {

		final List<ReceitaReportAttachmentRowItem> attachments = new ArrayList<>();

		termos.forEach(impressaoTermoDto -> {
			final ReceitaAttachment termo = impressaoTermoDto.getTermo();

			// Switching on a null enum value throws NullPointerException, so each form request
			// must carry its form type.
			switch (termo) {
				case ANEXO_VII:
				case ANEXO_V_B:
				case ANEXO_V_A:
					attachments.add(new ReceitaReportAttachmentRowItem(termo, impressaoTermoDto.getPrincipioAtivo()));
					break;
				// These two forms take the substance text shared by the whole request, not the
				// per-form active ingredient.
				case ANEXO_XV:
				case ANEXO_XVI:
					attachments.add(new ReceitaReportAttachmentRowItem(termo, isotretinoinaTretinoinaAcitretinaSub));
					break;

				// This form also carries the quantity and a treatment-duration text computed from
				// the unit, start date and duration of the request.
				case ANEXO_VIII:
					final Integer duracaoTratamento = impressaoTermoDto.getDuracaoTratamento();

					attachments.add(new ReceitaReportAttachmentRowItem(termo, impressaoTermoDto.getPrincipioAtivo(), impressaoTermoDto.getQuantidade(),
																	   ReceitaMedicamentoConverter.getDuracaoTratamentoNew(impressaoTermoDto.getUnidadeMedidaDuracao(),
																														   DateUtils.asDate(impressaoTermoDto.getDataInicioTratamento()),
																														   duracaoTratamento)));
					break;

				default:
					break;
			}
		});

		return attachments;
	}

	/**
	 * Rebuilds a printable row from a database tuple, mirroring what medicamentostoRowItem does
	 * for caller-supplied data. Each call runs extra queries for the dosage form and, through
	 * mapearMedicamento, for the form and supply unit.
	 */
	private ReceitaMedicamentoPrescricaoRowItem mapearReceita(final Tuple receita) {

		final ReceitaMedicamentoRowItem rmItem = new ReceitaMedicamentoRowItem();

		final ReceitaMedicamento receitaMedicamentoDados = receita.get(QReceitaMedicamento.receitaMedicamento);
		final Medicamento medicamentoDados = receita.get(QMedicamento.medicamento);
		final FormaFarmaceutica formaFarmaceuticaDados = receita.get(QFormaFarmaceutica.formaFarmaceutica);
		final UnidadeMedidaTempo unidadeMedidaTempoDados = receita.get(QUnidadeMedidaTempo.unidadeMedidaTempo);
		final AplicacaoMedicamento aplicacaoMedicamentoDados = receita.get(QAplicacaoMedicamento.aplicacaoMedicamento);

		// The posology line is the formatted dose text, a pipe, then the route name; with dose
		// text "P" and route "Oral" it reads "P | Oral".
		rmItem.setPosologia(String.format("%1$s | %2$s", EsusUtils.formatPosologia(receitaMedicamentoDados.getTipoFrequenciaDose(), receitaMedicamentoDados.getPosologia()), aplicacaoMedicamentoDados.getNome()));

		rmItem.setDataInicio(receitaMedicamentoDados.getDtInicioTratamento());
		rmItem.setDataConclusao(receitaMedicamentoDados.getDtFimTratamento());
		rmItem.setUnidadeMedidaTempo(unidadeMedidaTempoDados.getUnidadeMedida());
		rmItem.setTipoReceita(receitaMedicamentoDados.getTipoReceita());
		rmItem.setNomeMedicamento(ReceitaMedicamentoConverter.getNomeMedicamento(medicamentoDados.getPrincipioAtivo(), medicamentoDados.getConcentracao(), receitaMedicamentoDados.getUsoContinuo()));

		final MedicamentoDto medicamentoDto = this.mapearMedicamento(receita);

		final ReceitaMedicamentoPrescricaoRowItem rowItem = new ReceitaMedicamentoPrescricaoRowItem();
		rowItem.setReceitaMedicamentoRowItem(rmItem);
		rowItem.setMedicamentoDto(medicamentoDto);
		rowItem.setQuantidade(receitaMedicamentoDados.getQuantidadeReceitada());
		// Duration text comes from the stored time unit, start date and duration count, the same
		// converter the first-print path uses.
		rowItem.setDuracaoTratamento(ReceitaMedicamentoConverter.getDuracaoTratamentoNew(unidadeMedidaTempoDados.getUnidadeMedida(), receitaMedicamentoDados.getDtInicioTratamento(), receitaMedicamentoDados.getQtDuracaoTratamento()));

		rowItem.setFornecimento(ReceitaMedicamentoConverter.getFornecimento(receitaMedicamentoDados.getQuantidadeReceitada(), medicamentoDto));
		// Line breaks in the recommendations are converted for the report engine.
		rowItem.setRecomendacoes(JasperUtils.replaceBreakLineCharacter(receitaMedicamentoDados.getRecomendacoes()));
		// The dosage form id comes from an inner-joined row, so looking it up again by that id
		// finds the entity.
		rowItem.setFornecimentoImpressao(ReceitaMedicamentoConverter.getFornecimentoImpressao(
				receitaMedicamentoDados.getQuantidadeReceitada(), medicamentoDto, getFormasFarmaceuticas(Collections.singletonList(formaFarmaceuticaDados.getId())).get(formaFarmaceuticaDados.getId()).getNome()));
		return rowItem;
	}

	/**
	 * Builds the drug DTO used for supply text and report columns. Catalogue codes, volume and
	 * list category are set only when the CATMAT left join matched.
	 */
	private MedicamentoDto mapearMedicamento(final Tuple receita) {
		final MedicamentoDto medicamentoDto = new MedicamentoDto();

		final MedicamentoCatmat medicamentoCatmatDados = receita.get(QMedicamentoCatmat.medicamentoCatmat);
		final ReceitaMedicamento receitaMedicamentoDados = receita.get(QReceitaMedicamento.receitaMedicamento);
		final Medicamento medicamentoDados = receita.get(QMedicamento.medicamento);
		final FormaFarmaceutica formaFarmaceuticaDados = receita.get(QFormaFarmaceutica.formaFarmaceutica);

		medicamentoDto.setId(medicamentoDados.getId());

		if (medicamentoCatmatDados != null) {
			medicamentoDto.setCodigoCatMat(medicamentoCatmatDados.getCodigoCatMat());
			medicamentoDto.setCodigoRename(medicamentoCatmatDados.getCodigoRename());
			medicamentoDto.setVolume(medicamentoCatmatDados.getVolume());

			final PrincipioAtivo principioAtivoDados = receita.get(QPrincipioAtivo.principioAtivo);

			// The category is set only when the active ingredient also matched and points to a
			// material list; otherwise it stays unset.
			if (principioAtivoDados != null && principioAtivoDados.getListaMaterial() != null)
				medicamentoDto.setCategoria(ListaMedicamentoEnum.Companion.getById(principioAtivoDados.getListaMaterial().getId()));
		}
		medicamentoDto.setConcentracao(medicamentoDados.getConcentracao());
		medicamentoDto.setFormaFarmaceutica(this.getFormasFarmaceuticas(Collections.singletonList(formaFarmaceuticaDados.getId())).get(formaFarmaceuticaDados.getId()));
		medicamentoDto.setPrincipioAtivo(medicamentoDados.getPrincipioAtivo());
		medicamentoDto.setTipoReceita(receitaMedicamentoDados.getTipoReceita());

		// Supply unit choice: the CATMAT unit when present, resolved to a DTO for its description;
		// otherwise the free-text unit stored on the drug.
		UnidadeMedida unidadeFornecimento = null;
		if (medicamentoCatmatDados != null)
			unidadeFornecimento = medicamentoCatmatDados.getUnidadeFornecimento();

		if (unidadeFornecimento != null) {
			final UnidadeMedidaDto unidadeMedidaDto = this.getUnidadesMedida(Collections.singletonList(unidadeFornecimento.getId())).get(unidadeFornecimento.getId());
			medicamentoDto.setUnidadeFornecimento(unidadeMedidaDto);
			medicamentoDto.setUnidadeFornecimentoDescricao(unidadeMedidaDto.getDescricao());
		} else {
			medicamentoDto.setUnidadeFornecimentoDescricao(medicamentoDados.getUnidadeFornecimento());
		}
		return medicamentoDto;
	}

	/**
	 * Output order: for each fetched prescription, its receipt then its matching forms; after all
	 * prescriptions, the forms that matched none. Prescriptions filtered out by fetchReceitaTuples
	 * print nothing, but their forms can still appear in the second pass.
	 */
	public List<byte[]> gerarRelatorioReimpressao(final ReimpressaoReceitaMedicamentosDto dto) {

		final List<Tuple> receitas = this.fetchReceitaTuples(dto.getReceitasMedicamento());

		final List<byte[]> impressao = new ArrayList<>();
		// Collects the reference medication ids of forms already printed; the second pass skips
		// any form whose reference id is in here.
		final Set<String> termosSelecionadosImpressao = new HashSet<>();

		// Loaded before the loop so the second pass can find the encounter and record of each
		// form's own prescription, without the date and interruption filter of fetchReceitaTuples.
		final Map<Long, Tuple> receitasMap = this.buscarAtendimentosReceitas(dto.getTermos());

		// Processa as receitas e seus termos
		receitas.forEach(receita -> this.processarReceita(receita, dto, impressao, termosSelecionadosImpressao));

		// Processar os termos não selecionados
		this.processarTermosNaoSelecionados(dto, impressao, termosSelecionadosImpressao, receitasMap);

		return impressao;
	}

	// Método auxiliar para processar cada receita
	private void processarReceita(final Tuple receita, final ReimpressaoReceitaMedicamentosDto dto, final List<byte[]> impressao, final Set<String> termosSelecionadosImpressao) {
		// Encounter and professional encounter come from the same tuple, so selector and
		// attachment filter point at the encounter that created this prescription.
		final Atendimento atendimentoDados = receita.get(QAtendimento.atendimento);
		final AtendimentoProfissional atendimentoProfissionalDados = receita.get(QAtendimentoProfissional.atendimentoProfissional);

		final ReceitaMedicamentoPrescricaoRowItem rowItem = this.mapearReceita(receita);
		final ReceitaMedicamentoPageSeletor seletor = this.criarSeletor(dto, atendimentoDados, atendimentoProfissionalDados);

		try {
			// Impressão da receita
			impressao.addAll(this.service.loadReceitaForPrint(Collections.singletonList(rowItem), seletor, false));

			// Processar os termos associados
			this.processarTermos(dto.getTermos(), receita, dto, atendimentoProfissionalDados, atendimentoDados, impressao, termosSelecionadosImpressao);
		} catch (final T10Exception e) {
			throw new HttpBadRequest("Erro ao imprimir prescrição.", e);
		}
	}

	// Método para criar o seletor reutilizável
	private ReceitaMedicamentoPageSeletor criarSeletor(final ReimpressaoReceitaMedicamentosDto dto, final Atendimento atendimentoDados, final AtendimentoProfissional atendimentoProfissionalDados) {
		// Same settings as the first-print selector, except that the professional encounter id
		// comes from the joined row instead of an encounter looked up by id.
		final ReceitaMedicamentoPageSeletor seletor = new ReceitaMedicamentoPageSeletor();
		seletor.setPageLength(Integer.MAX_VALUE);
		seletor.setUserData(dto.getUserPrincipal());
		seletor.setAtendimentoProfId(atendimentoProfissionalDados.getId());
		seletor.setCidadaoId(atendimentoDados.getProntuario().getCidadaoId());
		seletor.setProntuarioId(atendimentoDados.getProntuarioId());
		return seletor;
	}

	// Método auxiliar para processar os termos associados à receita
	private void processarTermos(final List<ImpressaoTermosDto> termos, final Tuple receita, final ReimpressaoReceitaMedicamentosDto dto, final AtendimentoProfissional atendimentoProfissionalDados, final Atendimento atendimentoDados,
								 final List<byte[]> impressao, final Set<String> termosSelecionadosImpressao) {
		// Every form whose CATMAT code list contains this prescription's code is printed here; a
		// form matching several prescriptions is printed once after each of them.
		termos.stream()
			  .filter(termo -> termoValidoParaReceita(termo, receita))
			  .forEach(termo -> {
				  // Locality is the municipality of the current user's access, not a value from
				  // the request.
				  final ReceitaAttachmentFilter filter = this.getAttachmentFilter(atendimentoProfissionalDados.getId(), atendimentoDados.getProntuario().getCidadaoId(), dto.getUserPrincipal().getAcesso().getMunicipioId());

				  final ReceitaAttachmentPrintDto printDto = criarPrintDto(Collections.singletonList(termo), dto);
				  try {
					  // The checked exception is rethrown inside the lambda because forEach cannot
					  // throw T10Exception.
					  impressao.addAll(this.service.loadAttachments(printDto, filter));
				  } catch (final T10Exception e) {
					  throw new HttpBadRequest("Erro ao carregar anexos para o termo.", e);
				  }

				  // Recorded only after the attachment loaded, so a failure stops the whole
				  // reprint before the form counts as printed.
				  termosSelecionadosImpressao.add(termo.getIdMedicamentoReferencia());
			  });
	}

	// Método para verificar se o termo é válido para a receita
	private boolean termoValidoParaReceita(final ImpressaoTermosDto termo, final Tuple receita) {
		// CATMAT data comes from a left join; a drug without a catalogue entry matches no form.
		final MedicamentoCatmat medicamento = receita.get(QMedicamentoCatmat.medicamentoCatmat);
		return termo.getCodigosCatmatRelacionados() != null && medicamento != null && termo.getCodigosCatmatRelacionados().contains(medicamento.getCodigoCatMat());
	}

	// Método auxiliar para criar o DTO de impressão dos anexos
	private ReceitaAttachmentPrintDto criarPrintDto(final List<ImpressaoTermosDto> termos, final ReimpressaoReceitaMedicamentosDto dto) {
		// Wraps the forms as attachment rows using the request-wide substance text.
		final ReceitaAttachmentPrintDto printDto = new ReceitaAttachmentPrintDto();
		printDto.setAttachments(this.mapearAttachments(termos, dto.getIsotretinoinaTretinoinaAcitretinaSub()));
		return printDto;
	}

	// Método para processar os termos não selecionados
	private void processarTermosNaoSelecionados(final ReimpressaoReceitaMedicamentosDto dto, final List<byte[]> impressao, final Set<String> termosSelecionadosImpressao, final Map<Long, Tuple> receitasMap) {
		// Keys are reference medication ids, so a form is skipped when any printed form shared its
		// reference id, even if this one itself matched nothing.
		dto.getTermos().stream()
			  .filter(termo -> !termosSelecionadosImpressao.contains(termo.getIdMedicamentoReferencia()))
			  .forEach(termo -> this.adicionarTermoNaoSelecionado(termo, dto, impressao, receitasMap));
	}

	// Método para adicionar um termo não selecionado
	private void adicionarTermoNaoSelecionado(final ImpressaoTermosDto termo, final ReimpressaoReceitaMedicamentosDto dto, final List<byte[]> impressao, final Map<Long, Tuple> receitasMap) {
		// A form whose prescription id is absent from the map, because it is unknown or null, is
		// skipped without an error.
		final Tuple atendimentoReceita = receitasMap.get(termo.getReceitaId());
		if (atendimentoReceita != null) {
			try {
				// The professional encounter and record come from the form's own prescription,
				// since no fetched prescription row was matched to it.
				final ReceitaAttachmentFilter filter = this.getAttachmentFilter(atendimentoReceita.get(QAtendimentoProfissional.atendimentoProfissional).getId(), atendimentoReceita.get(QProntuario.prontuario).getCidadaoId(),
																				dto.getUserPrincipal().getAcesso().getMunicipioId());

				final ReceitaAttachmentPrintDto printDto = criarPrintDto(Collections.singletonList(termo), dto);
				impressao.addAll(this.service.loadAttachments(printDto, filter));
			} catch (final T10Exception e) {
				throw new HttpBadRequest("Erro ao imprimir prescrição.", e);
			}
		}
	}

	// Método para buscar os atendimentos relacionados a uma lista de receitas
	private Map<Long, Tuple> buscarAtendimentosReceitas(final List<ImpressaoTermosDto> termos) {
		// Duplicate prescription ids are harmless here because the query's IN condition returns
		// each prescription once.
		final List<Long> receitaIds = termos.stream()
				.map(ImpressaoTermosDto::getReceitaId)
				.collect(Collectors.toList());

		// Each join is on an id, so each prescription yields at most one row and the map keys
		// below stay unique.
		final List<Tuple> atendimentosReceitas = dao.queryFactory().select(QReceitaMedicamento.receitaMedicamento,
						QAtendimento.atendimento,
						QAtendimentoProfissional.atendimentoProfissional,
						QProntuario.prontuario)
				.from(QReceitaMedicamento.receitaMedicamento)
				.join(QAtendimentoProfissional.atendimentoProfissional).on(QAtendimentoProfissional.atendimentoProfissional.id.eq(QReceitaMedicamento.receitaMedicamento.atendimentoProfissional().id))
				.join(QAtendimento.atendimento).on(QAtendimentoProfissional.atendimentoProfissional.atendimento().id.eq(QAtendimento.atendimento.id))
				.join(QProntuario.prontuario).on(QAtendimento.atendimento.prontuario().id.eq(QProntuario.prontuario.id))
				.where(QReceitaMedicamento.receitaMedicamento.id.in(receitaIds))
				.fetch();

		// Collectors.toMap throws on duplicate keys; the one-row-per-prescription join keeps that
		// from happening.
		return atendimentosReceitas.stream()
				.collect(Collectors.toMap(
						tuple -> tuple.get(QReceitaMedicamento.receitaMedicamento).getId(),
						tuple -> tuple
				));
	}


	/**
	 * Converts caller-supplied medications into printable rows, one per entry in the same order.
	 * Dosage forms and supply units come from maps preloaded by getRowItem, so no query runs per
	 * row.
	 */
	private List<ReceitaMedicamentoPrescricaoRowItem> medicamentostoRowItem(final List<MedicamentoToPrintDto> medicamentos, final Map<Long, UnidadeMedidaDto> unidadesMedida,
																			final Map<Long, FormaFarmaceuticaSelectDto> formasFarmaceuticas) {
		final List<ReceitaMedicamentoPrescricaoRowItem> rowItems = new ArrayList<>();
		for (final MedicamentoToPrintDto medicamento : medicamentos) {
			final ReceitaMedicamentoPrescricaoRowItem rowItem = new ReceitaMedicamentoPrescricaoRowItem();
			final MedicamentoDto medicamentoDto = new MedicamentoDto();

			final ReceitaMedicamentoRowItem rmItem = new ReceitaMedicamentoRowItem();

			rmItem.setPosologia(String.format("%1$s | %2$s", medicamento.getPosologia(), medicamento.getViaAdministracao()));
			// The start date is required: requireNonNull throws when the conversion yields null,
			// while the end date below is optional.
			rmItem.setDataInicio(Objects.requireNonNull(DateUtils.asDate(medicamento.getDataInicio())));
			if (medicamento.getDataConclusao() != null) {
				rmItem.setDataConclusao(Objects.requireNonNull(DateUtils.asDate(medicamento.getDataConclusao())));
			}

			rmItem.setUnidadeMedidaTempo(medicamento.getUnidadeMedidaDuracao());
			rmItem.setTipoReceita(medicamento.getTipoReceita());

			rmItem.setNomeMedicamento(ReceitaMedicamentoConverter.getNomeMedicamento(medicamento.getPrincipioAtivo(), medicamento.getConcentracao(), medicamento.getUsoContinuo()));

			if (medicamento.getMedicamentoId() != null) {
				medicamentoDto.setId(medicamento.getMedicamentoId());
			}

			// The map is keyed by dosage form id and built from a query, so an id with no stored
			// form gives null here.
			final FormaFarmaceuticaSelectDto formaFarmaceuticaDto = formasFarmaceuticas.get(medicamento.getFormaFarmaceutica());

			medicamentoDto.setCodigoCatMat(medicamento.getCodigoCatMat());
			medicamentoDto.setCodigoRename(medicamento.getCodigoRename());
			medicamentoDto.setConcentracao(medicamento.getConcentracao());
			medicamentoDto.setFormaFarmaceutica(formaFarmaceuticaDto);
			medicamentoDto.setPrincipioAtivo(medicamento.getPrincipioAtivo());
			medicamentoDto.setTipoReceita(medicamento.getTipoReceita());
			medicamentoDto.setVolume(medicamento.getVolume());
			// The supply unit DTO is attached only when an id was sent; its description text is
			// still copied from the request either way.
			if (medicamento.getUnidadeFornecimento() != null) {
				medicamentoDto.setUnidadeFornecimento(unidadesMedida.get(medicamento.getUnidadeFornecimento()));
			}
			medicamentoDto.setUnidadeFornecimentoDescricao(medicamento.getUnidadeFornecimentoDescricao());
			medicamentoDto.setCategoria(medicamento.getCategoria());

			rowItem.setReceitaMedicamentoRowItem(rmItem);
			rowItem.setMedicamentoDto(medicamentoDto);

			// Availability status is translated to the enum by id only when the caller sent one.
			if (medicamento.getDisponibilidadeStatusHorus() != null) {
				rowItem.setDisponibilidadeHorusEnum(DisponibilidadeHorusEnum.getEnumById(medicamento.getDisponibilidadeStatusHorus().getId()));
			}

			rowItem.setQuantidade(medicamento.getQuantidade());
			final Integer duracaoTratamento = medicamento.getDuracaoTratamento();

			// The start date is converted again for the duration text, under the same non-null
			// rule as above.
			rowItem.setDuracaoTratamento(ReceitaMedicamentoConverter.getDuracaoTratamentoNew(medicamento.getPeriodoTratamento(), Objects.requireNonNull(DateUtils.asDate(medicamento.getDataInicio())), duracaoTratamento));

			rowItem.setFornecimento(ReceitaMedicamentoConverter.getFornecimento(medicamento.getQuantidade(), medicamentoDto));
			rowItem.setRecomendacoes(medicamento.getRecomendacoesFormatted());
			// The printed supply text uses the dosage form name from the preloaded map.
			rowItem.setFornecimentoImpressao(ReceitaMedicamentoConverter.getFornecimentoImpressao(medicamento.getQuantidade(), medicamentoDto, formaFarmaceuticaDto.getNome()));

			rowItems.add(rowItem);
		}
		return rowItems;
	}

	/**
	 * Builds the attachment filter used by both print paths; only the locality source differs
	 * between them.
	 */
	private ReceitaAttachmentFilter getAttachmentFilter(final Long atendProfId, final Long cidadaoId, final Long localidadeId) {
		final ReceitaAttachmentFilter filter = new ReceitaAttachmentFilter();
		filter.setAtendimentoProfissionalId(atendProfId);
		filter.setCidadaoId(cidadaoId);
		filter.setLocalidadeId(localidadeId);
		return filter;
	}

	/**
	 * The id lists are collected before the emptiness check; a null medicamentos list yields no
	 * rows.
	 */
	private List<ReceitaMedicamentoPrescricaoRowItem> getRowItem(final ImpressaoMedicamentosDto dto) {
		// Starts with an empty mutable list so callers always receive a list, never null.
		List<ReceitaMedicamentoPrescricaoRowItem> rowItems = new ArrayList<>();
		if (dto.getMedicamentos() == null) {
			return rowItems;
		}

		// Ids are collected with nulls and duplicates kept; getUnidadesMedida skips its query when
		// every unit id is null.
		final List<Long> formasFarmaceuticasList = dto.getMedicamentos().stream().map(MedicamentoToPrintDto::getFormaFarmaceutica).collect(Collectors.toList());
		final List<Long> unidadesMedidaList = dto.getMedicamentos().stream().map(MedicamentoToPrintDto::getUnidadeFornecimento).collect(Collectors.toList());

		final Map<Long, FormaFarmaceuticaSelectDto> formasFarmaceuticas = getFormasFarmaceuticas(formasFarmaceuticasList);
		final Map<Long, UnidadeMedidaDto> unidadesMedida = getUnidadesMedida(unidadesMedidaList);

		if (dto.getMedicamentos() != null && !dto.getMedicamentos().isEmpty()) {
			rowItems = medicamentostoRowItem(dto.getMedicamentos(), unidadesMedida, formasFarmaceuticas);
		}
		return rowItems;
	}

	/**
	 * Loads dosage forms by id and keys their select DTOs by id. Ids with no stored form are
	 * simply absent from the map. The query runs even for a one-id list, once per call.
	 */
	private Map<Long, FormaFarmaceuticaSelectDto> getFormasFarmaceuticas(final List<Long> idsFormaFarmaceutica) {

		final List<FormaFarmaceutica> formasFarmaceuticas = this.dao.queryFactory()
				.selectFrom(QFormaFarmaceutica.formaFarmaceutica)
				.where(QFormaFarmaceutica.formaFarmaceutica.id.in(idsFormaFarmaceutica))
				.fetch();

		// Each entity appears once in the result, so toMap sees unique keys even when the id list
		// repeated ids.
		return formasFarmaceuticas.stream()
				.map(formaFarmaceutica -> {
					final FormaFarmaceuticaSelectDto formaFarmaceuticaSelectDto = new FormaFarmaceuticaSelectDto();
					formaFarmaceuticaSelectDto.setId(formaFarmaceutica.getId());
					formaFarmaceuticaSelectDto.setNome(formaFarmaceutica.getNome());
					formaFarmaceuticaSelectDto.setNomeFiltro(formaFarmaceutica.getNomeFiltro());
					return formaFarmaceuticaSelectDto;
				})
				.collect(Collectors.toMap(FormaFarmaceuticaSelectDto::getId, dto -> dto));
	}

	/**
	 * Loads supply units by id and keys DTOs by id, with the entity name as singular description.
	 */
	private Map<Long, UnidadeMedidaDto> getUnidadesMedida(final List<Long> idsUnidadeMedida) {
		// Só consulta se houver algum ID não nulo
		if (idsUnidadeMedida.stream().anyMatch(Objects::nonNull)) {
			final List<UnidadeMedida> unidadesMedida = this.dao.queryFactory()
					.selectFrom(QUnidadeMedida.unidadeMedida)
					.where(QUnidadeMedida.unidadeMedida.id.in(idsUnidadeMedida))
					.fetch();

			return unidadesMedida.stream()
					.map(unidadeMedida -> {
						final UnidadeMedidaDto unidadeMedidaDto = new UnidadeMedidaDto();
						unidadeMedidaDto.setId(unidadeMedida.getId());
						unidadeMedidaDto.setDescricao(unidadeMedida.getNome());
						unidadeMedidaDto.setDescricaoPlural(unidadeMedida.getNomePlural());
						unidadeMedidaDto.setAbreviacao(unidadeMedida.getAbreviacao());
						return unidadeMedidaDto;
					})
					.collect(Collectors.toMap(UnidadeMedidaDto::getId, dto -> dto));
		} else {
			// An empty or all-null id list gives an empty map, so lookups return null rather than
			// running a query.
			return Collections.emptyMap();
		}
	}

	/**
	 * Constructor injection supplies the three collaborators that every method here uses.
	 */
	public EsusPrescricaoMedicamentoService(final ReceitaServiceImpl service, final ByteArrayReportPdfMerger byteArrayReportPdfMerger, final DAO dao) {
		super();
		this.service = service;
		this.byteArrayReportPdfMerger = byteArrayReportPdfMerger;
		this.dao = dao;
	}

}
