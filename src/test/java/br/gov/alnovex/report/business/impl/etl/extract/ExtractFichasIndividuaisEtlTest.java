/*
 * Runs the load services for individual attendance, dental attendance and individual registration
 * fichas against the database, then checks the fact rows they write. Each test queues its input
 * with ficha (a sequence number, a transport type, a transport uuid and a Thrift payload), runs
 * one service with carregar, calls assertProcessada and reads the fact tables through sqlContext.
 * Citizen keys are compared with cidadao(CNS) or cidadao(CPF), and dimension keys are looked up
 * with valor by code, so no assertion depends on a generated sequence value. In the dental test, a
 * ficha whose header has no municipality code is expected to leave an error and no rows, while the
 * other ficha in the same run still loads.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimAldeia.tbDimAldeia;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCatmat.tbDimCatmat;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCbo.tbDimCbo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimEspecialidade.tbDimEspecialidade;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimPoloBase.tbDimPoloBase;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimProcedimento.tbDimProcedimento;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndEncaminhamentos.tbFatAtdIndEncaminhamentos;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndExames.tbFatAtdIndExames;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndMedicamentos.tbFatAtdIndMedicamentos;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndProblemas.tbFatAtdIndProblemas;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndProcedimentos.tbFatAtdIndProcedimentos;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoEncaminham.tbFatAtendOdontoEncaminham;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoExames.tbFatAtendOdontoExames;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoMedicament.tbFatAtendOdontoMedicament;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoProblemas.tbFatAtendOdontoProblemas;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoProced.tbFatAtendOdontoProced;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoIndividual.tbFatAtendimentoIndividual;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoOdonto.tbFatAtendimentoOdonto;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadIndividual.tbFatCadIndividual;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadaoAldeado.tbFatCidadaoAldeado;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatFichas.tbFatFichas;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatIvcf.tbFatIvcf;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatProblemaCondicao.tbFatProblemaCondicao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatSolicitacaoOci.tbFatSolicitacaoOci;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbRelatorioProcessamento.tbRelatorioProcessamento;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.gov.alnovex.report.common.api.cypherstring.CypherString;
import br.gov.bradebex.esus.cds.common.api.enums.cadastroindividual.PerguntaDetalheDbEnum;
import br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentoindividual.FichaAtendimentoIndividualChildThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentoindividual.FichaAtendimentoIndividualMasterThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentoindividual.ResultadoExameThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentoodontologico.FichaAtendimentoOdontologicoChildThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentoodontologico.FichaAtendimentoOdontologicoMasterThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentoodontologico.ProcedimentoQuantidadeThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastroindividual.CadastroIndividualThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.cadastroindividual.IdentificacaoUsuarioCidadaoThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.common.IvcfThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.common.ProblemaCondicaoThrift;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.sql.RelationalPath;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Fichas de atendimento individual, de atendimento odontológico e de cadastro individual passam
 * pelo passo de carga do seu tipo, como no fluxo do ETL.
 */
class ExtractFichasIndividuaisEtlTest extends AbstractFichasEtlTest {

	/**
	 * Fact tables written by the three loads tested here. This includes the shared
	 * problem-condition table, which both attendance loads feed, and the IVCF table.
	 */
	@Override
	List<RelationalPath<?>> tabelas() {
		return List.of(tbFatAtendimentoIndividual, tbFatAtdIndProblemas, tbFatAtdIndProcedimentos, tbFatAtdIndExames, tbFatAtdIndMedicamentos,
				tbFatAtdIndEncaminhamentos, tbFatSolicitacaoOci, tbFatAtendimentoOdonto, tbFatAtendOdontoProblemas, tbFatAtendOdontoProced,
				tbFatAtendOdontoMedicament, tbFatAtendOdontoEncaminham, tbFatAtendOdontoExames, tbFatCadIndividual, tbFatCidadaoAldeado,
				tbFatProblemaCondicao, tbFatIvcf);
	}

	/**
	 * Second citizen identifier. It is used for the attendance without items and for the family
	 * head in the registration. It must differ from CNS so that the not-equal checks on citizen
	 * keys can pass.
	 */
	private static final String CPF = "12345678901";
	/**
	 * End-of-attendance instant in epoch milliseconds. The first attendance's dtFinalAtendimento
	 * is expected to read back as the same instant wrapped in a Timestamp.
	 */
	private static final long FIM_ATENDIMENTO = Timestamp.valueOf("2024-02-10 10:30:00").getTime();

	/**
	 * Looks up the procedure dimension's surrogate key for a procedure code, so assertions compare
	 * against whatever key the seed data gave that code.
	 */
	private Long procedimento(String codigo) {
		return valor(tbDimProcedimento.coSeqDimProcedimento, tbDimProcedimento.coProced.eq(codigo));
	}

	/**
	 * Builds a problem entry with a fixed CIAP code, situation 0 and the evaluated flag set. Only
	 * the uuid varies, so each test can find its own row in the per-attendance problem table.
	 */
	private static ProblemaCondicaoThrift problema(String uuid) {
		return new ProblemaCondicaoThrift().setUuidProblema(uuid).setCiap("W78").setSituacaoId(0L).setAvaliado(true);
	}

	@Test
	void faiGravaUmAtendimentoPorCidadaoComProblemasItensEIvcf() throws Exception {
		// The CNS padded with spaces checks trimming: nuCns and the exam row's CNS must come back
		// without the spaces. The requested and evaluated exam codes are each expected to become a
		// separate procedure row, while the exam result goes to the exam table with its own code.
		FichaAtendimentoIndividualChildThrift gestante = new FichaAtendimentoIndividualChildThrift().setCns(" " + CNS + " ").setTurno(1L)
				.setDataHoraFinalAtendimento(FIM_ATENDIMENTO).setTipoParticipacaoCidadao(1L).setPeso(62.5).setPressaoSistolica((short) 120)
				.setPressaoDiastolica((short) 80).setDum(Date.valueOf("2023-12-01").getTime()).setIdadeGestacional(10).setVacinaEmDia(true)
				.setProblemasCondicoes(List.of(problema("problema-fai")))
				.setExamesSolicitados(List.of("0202031110")).setExamesAvaliados(List.of("0214010040"))
				.setResultadosExames(List.of(new ResultadoExameThrift().setCodigoExame("0205020143").setDataRealizacao(DATA).setSemanas(10).setDias(3)
						.setData(Date.valueOf("2024-09-07").getTime())))
				.setMedicamentos(List.of("BR0267581")).setEncaminhamentos(List.of("ESP01")).setSolicitacoesOci(List.of("0901010014"))
				.setIvcf(new IvcfThrift().setResultado(7).setDataResultado(DATA));
		// This citizen is known only by CPF and has no items. It becomes the second attendance and
		// adds no child rows, which is why the fetchOne reads below find exactly one row each.
		FichaAtendimentoIndividualChildThrift semItens = new FichaAtendimentoIndividualChildThrift().setCpfCidadao(CPF);
		// Both citizens go in one ficha under sequence 1 with the header from variasLotacoes. The
		// test expects one register row for the ficha and two attendance rows, numbered by their
		// place in the list.
		ficha(1, TipoDadoTranspEnum.CDS_FICHA_ATENDIMENTO_INDIVIDUAL, "dado-fai", new FichaAtendimentoIndividualMasterThrift().setUuidFicha("fai-1")
				.setTpCdsOrigem(3).setHeaderTransport(variasLotacoes()).setAtendimentosIndividuais(List.of(gestante, semItens)));

		carregar(ExtractAtendimentoIndividualService.class);

		assertProcessada(1);
		// The ficha register row is found by both the transport uuid and the ficha uuid. The type
		// key 4 expected here also appears on the attendance and IVCF rows below.
		assertEquals(4L, valor(tbFatFichas.coDimTipoFicha, tbFatFichas.nuUuidDadoTransp.eq("dado-fai").and(tbFatFichas.nuUuidFicha.eq("fai-1"))));
		// Ordering by nuAtendimento follows the order of the input list, so index 0 is the first
		// citizen and index 1 is the one without items.
		List<Tuple> atendimentos = sqlContext.newQuery().select(tbFatAtendimentoIndividual.all()).from(tbFatAtendimentoIndividual)
				.orderBy(tbFatAtendimentoIndividual.nuAtendimento.asc()).fetch();
		assertEquals(2, atendimentos.size());
		Tuple atendimento = atendimentos.get(0);
		// Generated key of the first attendance. Every child row checked below must point back to
		// it.
		Long chave = atendimento.get(tbFatAtendimentoIndividual.coSeqFatAtdInd);
		Long cidadao = cidadao(CNS);
		assertEquals(cidadao, atendimento.get(tbFatAtendimentoIndividual.coFatCidadaoPec));
		assertEquals(CNS, atendimento.get(tbFatAtendimentoIndividual.nuCns));
		assertEquals(4L, atendimento.get(tbFatAtendimentoIndividual.coDimTipoFicha));
		// Time keys are whole days in yyyymmdd form. The DUM set on the input becomes
		// coDimTempoDum in the same form.
		assertEquals(20240210L, atendimento.get(tbFatAtendimentoIndividual.coDimTempo));
		// Of the header's several lotações, the first CBO slot is expected to hold CBO 225125. It
		// is looked up by code rather than compared against a fixed key.
		assertEquals(valor(tbDimCbo.coSeqDimCbo, tbDimCbo.nuCbo.eq("225125")), atendimento.get(tbFatAtendimentoIndividual.coDimCbo1));
		assertEquals(20231201L, atendimento.get(tbFatAtendimentoIndividual.coDimTempoDum));
		assertEquals(1L, atendimento.get(tbFatAtendimentoIndividual.coDimTpParticipCidadao));
		assertEquals(new Timestamp(FIM_ATENDIMENTO), atendimento.get(tbFatAtendimentoIndividual.dtFinalAtendimento));
		assertEquals((short) 120, atendimento.get(tbFatAtendimentoIndividual.nuPressaoSistolica));
		assertEquals(62.5, atendimento.get(tbFatAtendimentoIndividual.nuPeso));
		assertEquals(10, atendimento.get(tbFatAtendimentoIndividual.nuIdadeGestacionalSemanas));
		// A true flag on the input is stored as the integer 1.
		assertEquals(1, atendimento.get(tbFatAtendimentoIndividual.stVacinacaoEmDia));
		// the second citizen: no DUM is the "no date" key, no participation type the "-" row
		Tuple semDum = atendimentos.get(1);
		assertEquals(cidadao(CPF), semDum.get(tbFatAtendimentoIndividual.coFatCidadaoPec));
		// Attendance positions start at 1, so the second entry of the list gets 2.
		assertEquals(2, semDum.get(tbFatAtendimentoIndividual.nuAtendimento));
		assertEquals(30001231L, semDum.get(tbFatAtendimentoIndividual.coDimTempoDum));
		assertEquals(0L, semDum.get(tbFatAtendimentoIndividual.coDimTpParticipCidadao));

		// Each problem is written twice: once in the attendance's own problem table, found here by
		// its uuid, and once in the shared problem-condition table.
		assertEquals(chave, valor(tbFatAtdIndProblemas.coFatAtdInd, tbFatAtdIndProblemas.nuUuidProblema.eq("problema-fai")));
		Tuple problema = sqlContext.newQuery().select(tbFatProblemaCondicao.all()).from(tbFatProblemaCondicao).fetchOne();
		// In the shared table, coTipoFonte tells the sources apart: the individual attendance
		// writes 1 and the dental load writes 2. coFatAtendimento points at the attendance key of
		// the source's own table.
		assertEquals(1, problema.get(tbFatProblemaCondicao.coTipoFonte));
		assertEquals(chave, problema.get(tbFatProblemaCondicao.coFatAtendimento));
		assertEquals(cidadao, problema.get(tbFatProblemaCondicao.coFatCidadaoPec));

		// The index checks below rely on the requested code getting a lower generated key than the
		// evaluated one.
		List<Tuple> procedimentos = sqlContext.newQuery().select(tbFatAtdIndProcedimentos.all()).from(tbFatAtdIndProcedimentos)
				.orderBy(tbFatAtdIndProcedimentos.coSeqFatAtendIndProced.asc()).fetch();
		assertEquals(2, procedimentos.size());
		// Each procedure row fills only one of the two procedure columns and leaves the other
		// null.
		assertEquals(procedimento("0202031110"), procedimentos.get(0).get(tbFatAtdIndProcedimentos.coDimProcedimentoSolicitado));
		assertNull(procedimentos.get(0).get(tbFatAtdIndProcedimentos.coDimProcedimentoAvaliado));
		assertEquals(procedimento("0214010040"), procedimentos.get(1).get(tbFatAtdIndProcedimentos.coDimProcedimentoAvaliado));
		assertNull(procedimentos.get(1).get(tbFatAtdIndProcedimentos.coDimProcedimentoSolicitado));
		// Both procedure rows copy the attendance key, the citizen and the time key of their
		// attendance.
		for (Tuple item : procedimentos) {
			assertEquals(chave, item.get(tbFatAtdIndProcedimentos.coFatAtdInd));
			assertEquals(cidadao, item.get(tbFatAtdIndProcedimentos.coFatCidadaoPec));
			assertEquals(20240210L, item.get(tbFatAtdIndProcedimentos.coDimTempo));
		}

		// The exam result row copies the weeks, days and result date from the input. dtSolicitacao
		// stays null because the result carried no request date.
		Tuple exame = sqlContext.newQuery().select(tbFatAtdIndExames.all()).from(tbFatAtdIndExames).fetchOne();
		assertEquals(chave, exame.get(tbFatAtdIndExames.coFatAtdInd));
		assertEquals(CNS, exame.get(tbFatAtdIndExames.nuCnsCidadao));
		assertEquals(procedimento("0205020143"), exame.get(tbFatAtdIndExames.coDimProcedimento));
		assertEquals(Date.valueOf("2024-02-10"), exame.get(tbFatAtdIndExames.dtRealizacao));
		assertEquals(10, exame.get(tbFatAtdIndExames.nuResultadoSemana));
		assertEquals(3, exame.get(tbFatAtdIndExames.nuResultadoDia));
		assertEquals(Date.valueOf("2024-09-07"), exame.get(tbFatAtdIndExames.dtResultadoData));
		assertNull(exame.get(tbFatAtdIndExames.dtSolicitacao));

		// The medication row is matched by both citizen and attendance key, and its catalogue key
		// is compared with the key looked up by code.
		assertEquals(valor(tbDimCatmat.coSeqDimCatmat, tbDimCatmat.coCatmat.eq("BR0267581")),
				valor(tbFatAtdIndMedicamentos.coDimCatmat, tbFatAtdIndMedicamentos.coFatCidadaoPec.eq(cidadao).and(tbFatAtdIndMedicamentos.coFatAtdInd.eq(chave))));
		assertEquals(valor(tbDimEspecialidade.coSeqDimEspecialidade, tbDimEspecialidade.coEspecialidade.eq("ESP01")),
				valor(tbFatAtdIndEncaminhamentos.coDimEspecialidade, tbFatAtdIndEncaminhamentos.coFatCidadaoPec.eq(cidadao)));
		// The OCI request row carries no attendance key, so it is found by citizen, ficha uuid and
		// attendance position 1.
		assertEquals(procedimento("0901010014"), valor(tbFatSolicitacaoOci.coDimProcedimento,
				tbFatSolicitacaoOci.coFatCidadaoPec.eq(cidadao).and(tbFatSolicitacaoOci.nuUuidFicha.eq("fai-1")).and(tbFatSolicitacaoOci.nuAtendimento.eq(1))));

		// The IVCF row takes the attendance's citizen, the result 7 and the same ficha type key 4.
		Tuple ivcf = sqlContext.newQuery().select(tbFatIvcf.all()).from(tbFatIvcf).fetchOne();
		assertEquals(cidadao, ivcf.get(tbFatIvcf.coFatCidadaoPec));
		assertEquals(7, ivcf.get(tbFatIvcf.nuResultado));
		assertEquals(4L, ivcf.get(tbFatIvcf.coDimTipoFicha));
	}

	@Test
	void faoGravaUmAtendimentoPorCidadaoEFichaSemMunicipioFicaComSeuErro() throws Exception {
		// The treated citizen is used in both fichas. If the ficha without a municipality were
		// loaded, a third attendance row would appear and the size check below would fail.
		FichaAtendimentoOdontologicoChildThrift tratado = new FichaAtendimentoOdontologicoChildThrift().setCnsCidadao(CNS).setTurno(2L)
				.setGestante(true).setTratamentoConcluido(true).setPeso(70.0).setProblemasCondicoes(List.of(problema("problema-fao")))
				.setProcedimentos(List.of(new ProcedimentoQuantidadeThrift().setCoMsProcedimento("0307010031").setQuantidade(2)))
				.setMedicamentos(List.of("BR0267581")).setEncaminhamentos(List.of("ESP02")).setExames(List.of("0204010080"));
		// Second citizen, known only by CPF, with no flags and no items.
		FichaAtendimentoOdontologicoChildThrift semItens = new FichaAtendimentoOdontologicoChildThrift().setCpfCidadao(CPF);
		ficha(1, TipoDadoTranspEnum.CDS_FICHA_ATENDIMENTO_ODONTOLOGICO, "dado-fao-1", new FichaAtendimentoOdontologicoMasterThrift().setUuidFicha("fao-1")
				.setTpCdsOrigem(3).setHeaderTransport(variasLotacoes()).setAtendimentosOdontologicos(List.of(tratado, semItens)));
		// Clearing the municipality code on an otherwise valid header makes this ficha fail. Its
		// report row has id 2 and is read back at the end of the test.
		ficha(2, TipoDadoTranspEnum.CDS_FICHA_ATENDIMENTO_ODONTOLOGICO, "dado-fao-2", new FichaAtendimentoOdontologicoMasterThrift().setUuidFicha("fao-2")
				.setTpCdsOrigem(3).setHeaderTransport(variasLotacoes().setCodigoIbgeMunicipio(null)).setAtendimentosOdontologicos(List.of(tratado)));

		carregar(ExtractFichaAtendimentoOdontologicoService.class);

		assertProcessada(1);
		List<Tuple> atendimentos = sqlContext.newQuery().select(tbFatAtendimentoOdonto.all()).from(tbFatAtendimentoOdonto)
				.orderBy(tbFatAtendimentoOdonto.nuAtendimento.asc()).fetch();
		// Both rows come from fao-1, one for each of its citizens.
		assertEquals(2, atendimentos.size());
		Tuple atendimento = atendimentos.get(0);
		Long chave = atendimento.get(tbFatAtendimentoOdonto.coSeqFatAtdOdnt);
		Long cidadao = cidadao(CNS);
		// CBO key looked up by code. It is expected on both the attendance and its procedure row.
		Long cbo = valor(tbDimCbo.coSeqDimCbo, tbDimCbo.nuCbo.eq("225125"));
		assertEquals(cidadao, atendimento.get(tbFatAtendimentoOdonto.coFatCidadaoPec));
		assertEquals(5L, atendimento.get(tbFatAtendimentoOdonto.coDimTipoFicha));
		assertEquals(cbo, atendimento.get(tbFatAtendimentoOdonto.coDimCbo1));
		assertEquals(1, atendimento.get(tbFatAtendimentoOdonto.stCondutaTratamentoConcluid));
		assertEquals(1, atendimento.get(tbFatAtendimentoOdonto.stGestante));
		assertEquals(70.0, atendimento.get(tbFatAtendimentoOdonto.nuPeso));
		assertEquals(cidadao(CPF), atendimentos.get(1).get(tbFatAtendimentoOdonto.coFatCidadaoPec));
		// An unset conclusion flag becomes 0, while an unset pregnancy flag stays null, so the two
		// columns treat a missing value differently.
		assertEquals(0, atendimentos.get(1).get(tbFatAtendimentoOdonto.stCondutaTratamentoConcluid));
		assertNull(atendimentos.get(1).get(tbFatAtendimentoOdonto.stGestante));

		assertEquals(chave, valor(tbFatAtendOdontoProblemas.coFatAtdOdnt, tbFatAtendOdontoProblemas.nuUuidProblema.eq("problema-fao")));
		// The dental load marks its rows in the shared problem table with source type 2, tied to
		// the dental attendance key.
		assertEquals(2, valor(tbFatProblemaCondicao.coTipoFonte, tbFatProblemaCondicao.coFatAtendimento.eq(chave)));

		// fetchOne expects a single row: one procedure entry with quantity 2 gives one row with
		// qtProcedimentos 2, not two rows.
		Tuple procedimento = sqlContext.newQuery().select(tbFatAtendOdontoProced.all()).from(tbFatAtendOdontoProced).fetchOne();
		assertEquals(chave, procedimento.get(tbFatAtendOdontoProced.coFatAtdOdnt));
		assertEquals(cidadao, procedimento.get(tbFatAtendOdontoProced.coFatCidadaoPec));
		assertEquals(procedimento("0307010031"), procedimento.get(tbFatAtendOdontoProced.coDimProcedimento));
		assertEquals(2, procedimento.get(tbFatAtendOdontoProced.qtProcedimentos));
		// The procedure row repeats the attendance's CBO key and time key.
		assertEquals(cbo, procedimento.get(tbFatAtendOdontoProced.coDimCbo1));
		assertEquals(20240210L, procedimento.get(tbFatAtendOdontoProced.coDimTempo));
		// The medication row is found by citizen and must point at the same dental attendance.
		assertEquals(chave, valor(tbFatAtendOdontoMedicament.coFatAtdOdnt, tbFatAtendOdontoMedicament.coFatCidadaoPec.eq(cidadao)));
		assertEquals(valor(tbDimEspecialidade.coSeqDimEspecialidade, tbDimEspecialidade.coEspecialidade.eq("ESP02")),
				valor(tbFatAtendOdontoEncaminham.coDimEspecialidade, tbFatAtendOdontoEncaminham.coFatAtdOdnt.eq(chave)));
		// The dental exam row is found through its CNS column and compared with the procedure key
		// for the exam code.
		assertEquals(procedimento("0204010080"), valor(tbFatAtendOdontoExames.coDimProcedimento, tbFatAtendOdontoExames.nuCnsCidadao.eq(CNS)));

		// the ficha without the municipality writes nothing and keeps its error
		String erro = valor(tbRelatorioProcessamento.dsMensagemErro, tbRelatorioProcessamento.coSeqRelatorioProcessamento.eq(2L));
		// The stored error text names the ficha kind and its uuid. The message is passed as the
		// failure text so a mismatch shows what was stored.
		assertTrue(erro.contains("FAO with UUID fao-2 não processado"), erro);
		// Only the first transport uuid is in the register, so the failed ficha left no register
		// row.
		assertEquals(List.of("dado-fao-1"), sqlContext.newQuery().select(tbFatFichas.nuUuidDadoTransp).from(tbFatFichas).fetch());
		// No dental attendance carries the failed ficha's uuid.
		assertEquals(0, sqlContext.newQuery().from(tbFatAtendimentoOdonto).where(tbFatAtendimentoOdonto.nuUuidFicha.eq("fao-2")).fetchCount());
	}

	@Test
	void fciGravaCadastroComResponsavelNomeCifradoEAldeia() throws Exception {
		// The citizen's CNS is padded with spaces, the family head is given only by CPF, and the
		// village fields carry 11, 22 and 33. Of these, the village and polo base values are
		// checked against their dimensions.
		IdentificacaoUsuarioCidadaoThrift identificacao = new IdentificacaoUsuarioCidadaoThrift().setCnsCidadao(" " + CNS + " ")
				.setCpfResponsavelFamiliar(CPF).setNomeCidadao("Maria da Silva").setDataNascimentoCidadao(Date.valueOf("1990-05-20").getTime())
				.setMicroArea("03").setStCidadaoAldeado(true).setAldeia(11L).setDsei(22L).setPoloBase(33L);
		// The ficha uuid and the originating uuid differ, so the test can tell nuUuidFichaOrigem
		// on the fact row from the uuid stored on the village row.
		CadastroIndividualThrift cadastro = new CadastroIndividualThrift().setUuid("fci-1").setUuidFichaOriginadora("fci-origem").setTpCdsOrigem(3)
				.setHeaderTransport(unicaLotacao()).setIdentificacaoUsuarioCidadao(identificacao)
				.setDeficiencias(List.of(PerguntaDetalheDbEnum.AUDITIVA.getId(), PerguntaDetalheDbEnum.TEA.getId()))
				.setHigienePessoal(List.of(PerguntaDetalheDbEnum.BANHO.getId())).setGestante(true);
		ficha(1, TipoDadoTranspEnum.CDS_CADASTRO_INDIVIDUAL, "dado-fci", cadastro);

		carregar(ExtractCadastroIndividualService.class);

		assertProcessada(1);
		// The registration uses type key 2 on both the register row and the fact row.
		assertEquals(2L, valor(tbFatFichas.coDimTipoFicha, tbFatFichas.nuUuidDadoTransp.eq("dado-fci")));
		Tuple fato = sqlContext.newQuery().select(tbFatCadIndividual.all()).from(tbFatCadIndividual).fetchOne();
		Long chave = fato.get(tbFatCadIndividual.coSeqFatCadIndividual);
		assertEquals(cidadao(CNS), fato.get(tbFatCadIndividual.coFatCidadaoPec));
		// Citizen and family head resolve to different citizen keys: one from the CNS, one from
		// the CPF.
		assertEquals(cidadao(CPF), fato.get(tbFatCadIndividual.coFatCidadaoPecResponsvl));
		assertNotEquals(fato.get(tbFatCadIndividual.coFatCidadaoPec), fato.get(tbFatCadIndividual.coFatCidadaoPecResponsvl));
		assertEquals(CNS, fato.get(tbFatCadIndividual.nuCns));
		assertEquals("fci-origem", fato.get(tbFatCadIndividual.nuUuidFichaOrigem));
		assertEquals(2L, fato.get(tbFatCadIndividual.coDimTipoFicha));
		assertEquals(Date.valueOf("1990-05-20"), fato.get(tbFatCadIndividual.dtNascimento));
		assertEquals("03", fato.get(tbFatCadIndividual.nuMicroArea));
		// Each answered deficiency or hygiene item becomes its own flag with value 1, and
		// unanswered items become 0. stDeficiencia is 1 because at least one deficiency was given.
		assertEquals(1, fato.get(tbFatCadIndividual.stDefiAuditiva));
		assertEquals(1, fato.get(tbFatCadIndividual.stDefiTea));
		assertEquals(0, fato.get(tbFatCadIndividual.stDefiFisica));
		assertEquals(1, fato.get(tbFatCadIndividual.stDeficiencia));
		assertEquals(1, fato.get(tbFatCadIndividual.stHigPessBanho));
		assertEquals(0, fato.get(tbFatCadIndividual.stHigPessSanitario));
		assertEquals(1, fato.get(tbFatCadIndividual.stGestante));
		// unanswered: neither refused nor generated automatically, so the timeline takes it
		assertEquals(0, fato.get(tbFatCadIndividual.stRecusaCadastro));
		assertEquals(0, fato.get(tbFatCadIndividual.stGeradoAutomaticamente));
		assertEquals(1, fato.get(tbFatCadIndividual.stCidadaoAldeado));

		// the name is stored encrypted and reads back through CypherString
		assertNotEquals("Maria da Silva", fato.get(tbFatCadIndividual.noNome));
		// The same column, read through a path typed as CypherString, has to give back the plain
		// name, while the raw read above must not.
		assertEquals("Maria da Silva", sqlContext.newQuery().select(Expressions.path(CypherString.class, tbFatCadIndividual.noNome.getMetadata()))
				.from(tbFatCadIndividual).fetchOne().getValue());

		// The single village row links to the registration by its generated key and keeps the
		// ficha uuid, not the originating one.
		Tuple aldeado = sqlContext.newQuery().select(tbFatCidadaoAldeado.all()).from(tbFatCidadaoAldeado).fetchOne();
		assertEquals(chave, aldeado.get(tbFatCidadaoAldeado.coFatCadIndividual));
		// Village and polo base are stored as dimension keys. These are found by the numeric input
		// values written as text identifiers.
		assertEquals(valor(tbDimAldeia.coSeqDimAldeia, tbDimAldeia.nuIdentificador.eq("11")), aldeado.get(tbFatCidadaoAldeado.coDimAldeia));
		assertEquals(valor(tbDimPoloBase.coSeqDimPoloBase, tbDimPoloBase.nuIdentificador.eq("33")), aldeado.get(tbFatCidadaoAldeado.coDimPoloBase));
		assertEquals("fci-1", aldeado.get(tbFatCidadaoAldeado.nuUuidFicha));
	}
}
