package br.gov.alnovex.report.business.impl.etl.fato.common;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCboService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoEquipeService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoMunicipioService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProfissionalService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoTempoService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoUnidadeSaudeService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoFichaService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemDadoTranspService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTurnoService;
import br.gov.alnovex.report.business.impl.etl.context.EtlSequenceManager;
import br.gov.alnovex.report.business.impl.etl.dimensao.dinamica.DimensaoCidadaoGrupoServiceImpl;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ExtractLotacaoHeaderFicha.LotacaoFicha;
import br.gov.bradebex.esus.sql.q4.TableColumnSequences;
import br.gov.bradebex.esus.sql.q4.util.Record;

import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.RelationalPath;

import java.sql.Timestamp;
import java.util.Date;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import lombok.Getter;
import lombok.Setter;

/**
 * O que as linhas dos atendimentos individual e odontológico têm em comum (ficha, tempo, turno,
 * as duas lotações, cidadão e medições) e as linhas de item de um atendimento (procedimento,
 * exame, medicamento, encaminhamento, solicitação), que copiam dele a chave, o cidadão, a ficha,
 * a posição na ficha e a data.
 */
@Component
public class FatoAtendimentoServiceImpl {

	@Inject
	private EtlSequenceManager etlSequenceManager;

	@Inject
	private DimensaoTipoFichaService dimensaoTipoFichaService;

	@Inject
	private DimensaoTipoOrigemDadoTranspService dimensaoTipoOrigemDadoTranspService;

	@Inject
	private DimensaoTipoOrigemService dimensaoCdsTipoOrigemService;

	@Inject
	private DimensaoTempoService dimensaoTempoService;

	@Inject
	private DimensaoTurnoService dimensaoTurnoService;

	@Inject
	private DimensaoMunicipioService dimensaoMunicipioService;

	@Inject
	private DimensaoProfissionalService dimensaoProfissionalService;

	@Inject
	private DimensaoCboService dimensaoCboService;

	@Inject
	private DimensaoEquipeService dimensaoEquipeService;

	@Inject
	private DimensaoUnidadeSaudeService dimensaoUnidadeSaudeService;

	@Inject
	private DimensaoCidadaoGrupoServiceImpl dimensaoCidadaoGrupoServiceImpl;

	/**
	 * A linha do atendimento com as colunas comuns postas; o carregador põe as do seu tipo e a
	 * enfileira.
	 */
	public Record novo(ReportEtlContext reportEtlContext, AtendimentoColunas colunas, FatoAtendimentoDTO dto) throws ETLException {
		// Every path in colunas must belong to colunas.tabela(), since they all go into this one
		// record.
		Record record = new Record(colunas.tabela());
		record.set(colunas.chave(), etlSequenceManager.sequenceNextValue(TableColumnSequences.sequenceOfColumn(colunas.chave())));
		record.set(colunas.uuidFicha(), dto.getUuidFicha());
		record.set(colunas.uuidDadoTransp(), dto.getUuidDadoTransp());
		record.set(colunas.nuAtendimento(), dto.getAtendimento());
		record.set(colunas.tipoFicha(), dimensaoTipoFichaService.lookup(reportEtlContext, dto.getTipoFicha()));
		record.set(colunas.tipoOrigemDadoTransp(), dimensaoTipoOrigemDadoTranspService.lookup(reportEtlContext, dto.getTipoOrigemDadoTransp()));
		record.set(colunas.cdsTipoOrigem(), dimensaoCdsTipoOrigemService.lookup(reportEtlContext, dto.getCdsTipoOrigem()));
		record.set(colunas.tempo(), dimensaoTempoService.lookup(reportEtlContext, dto.getData()));
		record.set(colunas.turno(), dimensaoTurnoService.lookup(reportEtlContext, dto.getTurno()));
		record.set(colunas.municipio(), dimensaoMunicipioService.lookupOrInsert(reportEtlContext, dto.getCodigoIbgeMunicipio()));
		// getLotacaoPrincipal() and getLotacaoAtendCompartilhado() are dereferenced with no null
		// check. An attendance that is not shared still needs a LotacaoFicha object here.
		record.set(colunas.profissional1(), dimensaoProfissionalService.lookupOrInsert(reportEtlContext, dto.getLotacaoPrincipal().getCnsProfissional()));
		record.set(colunas.cbo1(), dimensaoCboService.lookupOrInsert(reportEtlContext, dto.getLotacaoPrincipal().getCboProfissional()));
		record.set(colunas.equipe1(), dimensaoEquipeService.lookupOrInsert(reportEtlContext, dto.getLotacaoPrincipal().getIne()));
		record.set(colunas.unidadeSaude1(), dimensaoUnidadeSaudeService.lookupOrInsert(reportEtlContext, dto.getLotacaoPrincipal().getCnes()));
		record.set(colunas.profissional2(),
				dimensaoProfissionalService.lookupOrInsert(reportEtlContext, dto.getLotacaoAtendCompartilhado().getCnsProfissional()));
		record.set(colunas.cbo2(), dimensaoCboService.lookupOrInsert(reportEtlContext, dto.getLotacaoAtendCompartilhado().getCboProfissional()));
		record.set(colunas.equipe2(), dimensaoEquipeService.lookupOrInsert(reportEtlContext, dto.getLotacaoAtendCompartilhado().getIne()));
		record.set(colunas.unidadeSaude2(), dimensaoUnidadeSaudeService.lookupOrInsert(reportEtlContext, dto.getLotacaoAtendCompartilhado().getCnes()));
		// The citizen is resolved from CNS and CPF as they come in the DTO. Unlike setCidadao in
		// FatoCabecalhoFichaServiceImpl, no adjustment is applied here.
		record.set(colunas.cidadao(), dimensaoCidadaoGrupoServiceImpl.lookupByCnsCpf(reportEtlContext, dto.getCnsCidadao(), dto.getCpfCidadao()));
		record.set(colunas.cns(), dto.getCnsCidadao());
		record.set(colunas.cpf(), dto.getCpfCidadao());
		// The column is DateTimePath<Timestamp>, so the Date is converted. A null Date stays null
		// instead of failing on getTime().
		record.set(colunas.dtFinalAtendimento(), dto.getDataHoraFinalAtendimento() != null ? new Timestamp(dto.getDataHoraFinalAtendimento().getTime()) : null);
		record.set(colunas.peso(), dto.getPeso());
		record.set(colunas.altura(), dto.getAltura());
		record.set(colunas.pressaoSistolica(), dto.getPressaoSistolica());
		record.set(colunas.pressaoDiastolica(), dto.getPressaoDiastolica());
		// Returned unqueued: the caller adds the columns of its own table and calls insertBatch.
		return record;
	}

	/**
	 * O atendimento de uma linha feita por {@link #novo}, para as suas linhas de item.
	 */
	public AtendimentoGravado gravado(Record record, AtendimentoColunas colunas) {
		// Reads back what novo put in the record, so call it after novo. Tempo and cidadão come
		// back as dimension keys, not raw values. If the caller overwrote one of these columns,
		// the overwritten value is taken.
		return new AtendimentoGravado(record.get(colunas.chave()), record.get(colunas.cidadao()), record.get(colunas.cns()), record.get(colunas.cpf()),
				record.get(colunas.uuidFicha()), record.get(colunas.uuidDadoTransp()), record.get(colunas.nuAtendimento()), record.get(colunas.tempo()));
	}

	/**
	 * Uma linha nova da tabela de item, com a sua chave e as colunas que a ligam ao atendimento; o
	 * chamador põe o item e a enfileira.
	 */
	public Record novoItem(ItemColunas colunas, AtendimentoGravado atendimento) throws ETLException {
		Record record = new Record(colunas.tabela());
		// Each item row gets its own key from its own table's sequence. The attendance key goes
		// only into the atendimento column.
		record.set(colunas.chave(), etlSequenceManager.sequenceNextValue(TableColumnSequences.sequenceOfColumn(colunas.chave())));
		// Tables without a column for the attendance key pass null here. Their rows are tied to
		// the attendance only by ficha, atendimento number and cidadão.
		if (colunas.atendimento() != null) {
			record.set(colunas.atendimento(), atendimento.chave());
		}
		record.set(colunas.cidadao(), atendimento.cidadao());
		record.set(colunas.cns(), atendimento.cns());
		record.set(colunas.cpf(), atendimento.cpf());
		record.set(colunas.uuidFicha(), atendimento.uuidFicha());
		record.set(colunas.uuidDadoTransp(), atendimento.uuidDadoTransp());
		record.set(colunas.nuAtendimento(), atendimento.nuAtendimento());
		// The already resolved time key is copied, so items share the attendance's tempo without
		// another lookup.
		record.set(colunas.tempo(), atendimento.tempo());
		return record;
	}

	/**
	 * As colunas comuns de uma tabela de atendimento; as que terminam em 1 são da lotação
	 * principal, as em 2 da do atendimento compartilhado.
	 */
	public record AtendimentoColunas(RelationalPath<?> tabela, NumberPath<Long> chave, StringPath uuidFicha, StringPath uuidDadoTransp,
			NumberPath<Integer> nuAtendimento, NumberPath<Long> tipoFicha, NumberPath<Long> tipoOrigemDadoTransp, NumberPath<Long> cdsTipoOrigem,
			NumberPath<Long> tempo, NumberPath<Long> turno, NumberPath<Long> municipio, NumberPath<Long> profissional1, NumberPath<Long> cbo1,
			NumberPath<Long> equipe1, NumberPath<Long> unidadeSaude1, NumberPath<Long> profissional2, NumberPath<Long> cbo2,
			NumberPath<Long> equipe2, NumberPath<Long> unidadeSaude2, NumberPath<Long> cidadao, StringPath cns, StringPath cpf,
			DateTimePath<Timestamp> dtFinalAtendimento, NumberPath<Double> peso, NumberPath<Double> altura, NumberPath<Short> pressaoSistolica,
			NumberPath<Short> pressaoDiastolica) {
	}

	/**
	 * O atendimento gravado: a sua chave e o que as linhas de item copiam dele.
	 */
	public record AtendimentoGravado(Long chave, Long cidadao, String cns, String cpf, String uuidFicha, String uuidDadoTransp,
			Integer nuAtendimento, Long tempo) {
	}

	/**
	 * As colunas de uma tabela de item; atendimento é null na tabela sem a chave do atendimento.
	 */
	public record ItemColunas(RelationalPath<?> tabela, NumberPath<Long> chave, NumberPath<Long> atendimento, NumberPath<Long> cidadao,
			StringPath cns, StringPath cpf, StringPath uuidFicha, StringPath uuidDadoTransp, NumberPath<Integer> nuAtendimento,
			NumberPath<Long> tempo) {
	}

	/**
	 * Um cidadão atendido, com o cabeçalho da ficha; as duas lotações não podem ser null.
	 */
	@Getter
	@Setter
	public static class FatoAtendimentoDTO {

		private String uuidFicha;

		private String uuidDadoTransp;

		/**
		 * Position of the attendance inside the ficha. It goes to nuAtendimento and is copied to
		 * every item row.
		 */
		private Integer atendimento;

		private Long tipoFicha;

		private Long tipoOrigemDadoTransp;

		private Integer cdsTipoOrigem;

		private Date data;

		private Long turno;

		private String codigoIbgeMunicipio;

		private LotacaoFicha lotacaoPrincipal;

		/**
		 * Its fields fill the columns ending in 2.
		 */
		private LotacaoFicha lotacaoAtendCompartilhado;

		private String cnsCidadao;

		private String cpfCidadao;

		private Date dataHoraFinalAtendimento;

		private Double peso;

		private Double altura;

		private Short pressaoSistolica;

		private Short pressaoDiastolica;
	}
}
