/*
 * Runs the load services for the complementary zika, food consumption marker, procedure and
 * vaccination fichas and for shared care records, then checks the fact rows each service writes.
 * Each test queues its input with ficha, runs one service with carregar, and reads the results
 * through sqlContext and valor, comparing citizen and dimension keys by lookup rather than by
 * fixed numbers. The vaccination test also reads its rows back through FatoVacinacaoQuery, so the
 * load and that reader are checked together. The last test runs the transport-data service and
 * checks which pending report rows it leaves untouched.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimDoseImunobiologico.tbDimDoseImunobiologico;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimImunobiologico.tbDimImunobiologico;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimProcedimento.tbDimProcedimento;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimProfissional.tbDimProfissional;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatComplementar.tbFatComplementar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCuidadoCompartilhado.tbFatCuidadoCompartilhado;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatFichas.tbFatFichas;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatIvcf.tbFatIvcf;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatMarcaConsumoAlimnt.tbFatMarcaConsumoAlimnt;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatProcedAtend.tbFatProcedAtend;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatProcedAtendProced.tbFatProcedAtendProced;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatProcedimento.tbFatProcedimento;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatVacinacao.tbFatVacinacao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatVacinacaoVacina.tbFatVacinacaoVacina;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbRelatorioProcessamento.tbRelatorioProcessamento;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.gov.alnovex.report.business.impl.etl.stages.mart.query.FatoVacinacaoQuery;
import br.gov.alnovex.report.business.impl.etl.stages.mart.query.FatoVacinacaoQuery.VacinaAplicadaEtlDto;
import br.gov.bradebex.esus.cds.transport.generated.thrift.common.IvcfThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.complementarzikamicrocefalia.FichaComplementarZikaMicrocefaliaThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.consumoalimentar.FichaConsumoAlimentarThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.cuidadocompartilhado.CuidadoCompartilhadoThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.procedimento.FichaProcedimentoChildThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.procedimento.FichaProcedimentoMasterThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.vacinacao.FichaVacinacaoChildThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.vacinacao.FichaVacinacaoMasterThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.vacinacao.VacinaRowThrift;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;

import com.querydsl.core.Tuple;
import com.querydsl.sql.RelationalPath;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Fichas complementar zika, de consumo alimentar, de procedimentos e de vacinação e o cuidado
 * compartilhado passam pelo passo de carga do seu tipo; o passo "Dado" fecha o que nenhum passo
 * trata.
 */
class ExtractOutrasFichasEtlTest extends AbstractFichasEtlTest {

	/**
	 * Identifier for the responsible person, the CPF-only citizens and the shared care record. It
	 * differs from CNS, so responsible and child resolve to different citizens.
	 */
	private static final String CPF = "12345678909";

	/**
	 * Reads applied vaccines per citizen. The vaccination test uses it to confirm that the loaded
	 * rows come back with dose and application date.
	 */
	@Autowired private FatoVacinacaoQuery fatoVacinacaoQuery;

	/**
	 * Fact tables written by the five loads tested here, including the IVCF table that the
	 * procedure ficha feeds.
	 */
	@Override
	List<RelationalPath<?>> tabelas() {
		return List.of(tbFatComplementar, tbFatMarcaConsumoAlimnt, tbFatProcedimento, tbFatProcedAtend, tbFatProcedAtendProced, tbFatIvcf,
				tbFatVacinacao, tbFatVacinacaoVacina, tbFatCuidadoCompartilhado);
	}

	@Test
	void fcGravaCriancaEResponsavelComALotacaoDoCabecalho() throws Exception {
		// The header comes from unicaLotacao, so the professional key must match the one for
		// CNS_PROFISSIONAL. The child's CNS is padded to show it is stored trimmed, and the
		// responsible person is given only by CPF.
		ficha(1, TipoDadoTranspEnum.CDS_FICHA_ZIKA, "dado-fc", new FichaComplementarZikaMicrocefaliaThrift().setUuidFicha("fc-1").setTpCdsOrigem(3)
				.setHeaderTransport(unicaLotacao()).setCnsCidadao(" " + CNS + " ").setCpfResponsavelFamiliar(CPF));

		carregar(ExtractFichaComplementarService.class);

		assertProcessada(1);
		// Type key 13 appears on both the register row and the fact row.
		assertEquals(13L, valor(tbFatFichas.coDimTipoFicha, tbFatFichas.nuUuidDadoTransp.eq("dado-fc").and(tbFatFichas.nuUuidFicha.eq("fc-1"))));
		Tuple fato = sqlContext.newQuery().select(tbFatComplementar.all()).from(tbFatComplementar).fetchOne();
		assertEquals(cidadao(CNS), fato.get(tbFatComplementar.coFatCidadaoPec));
		assertEquals(CNS, fato.get(tbFatComplementar.nuCns));
		assertEquals(cidadao(CPF), fato.get(tbFatComplementar.coFatCidadaoPecResponsvl));
		assertEquals(CPF, fato.get(tbFatComplementar.nuCpfResponsavel));
		// With only a CPF given for the responsible person, the responsible CNS column stays null.
		assertNull(fato.get(tbFatComplementar.nuCnsResponsavel));
		assertNotEquals(fato.get(tbFatComplementar.coFatCidadaoPec), fato.get(tbFatComplementar.coFatCidadaoPecResponsvl));
		assertEquals(13L, fato.get(tbFatComplementar.coDimTipoFicha));
		assertEquals(20240210L, fato.get(tbFatComplementar.coDimTempo));
		assertEquals(valor(tbDimProfissional.coSeqDimProfissional, tbDimProfissional.nuCns.eq(CNS_PROFISSIONAL)), fato.get(tbFatComplementar.coDimProfissional));
		assertEquals("fc-1", fato.get(tbFatComplementar.nuUuidFicha));
		// The fact row keeps both the ficha uuid and the transport uuid.
		assertEquals("dado-fc", fato.get(tbFatComplementar.nuUuidDadoTransp));
	}

	@Test
	void fmcaGravaOCidadaoEAFichaSemMunicipioFicaComErroSemLinhas() throws Exception {
		// The first ficha names its citizen by CPF only. The second names its citizen by CNS only,
		// under a header without a municipality code, so only the first is expected to produce a
		// row.
		ficha(1, TipoDadoTranspEnum.CDS_FICHA_CONSUMO_ALIMENTAR, "dado-fmca-1", new FichaConsumoAlimentarThrift().setUuidFicha("fmca-1").setTpCdsOrigem(3)
				.setHeaderTransport(unicaLotacao()).setCpfCidadao(CPF));
		ficha(2, TipoDadoTranspEnum.CDS_FICHA_CONSUMO_ALIMENTAR, "dado-fmca-2", new FichaConsumoAlimentarThrift().setUuidFicha("fmca-2").setTpCdsOrigem(3)
				.setHeaderTransport(unicaLotacao().setCodigoIbgeMunicipio(null)).setCnsCidadao(CNS));

		carregar(ExtractFichaMarcadoresConsumoAlimentarService.class);

		assertProcessada(1);
		// fetchOne confirms that the failed ficha added no second row.
		Tuple fato = sqlContext.newQuery().select(tbFatMarcaConsumoAlimnt.all()).from(tbFatMarcaConsumoAlimnt).fetchOne();
		assertEquals(cidadao(CPF), fato.get(tbFatMarcaConsumoAlimnt.coFatCidadaoPec));
		assertEquals(CPF, fato.get(tbFatMarcaConsumoAlimnt.nuCpfCidadao));
		assertEquals(20240210L, fato.get(tbFatMarcaConsumoAlimnt.coDimTempo));
		assertEquals(12L, fato.get(tbFatMarcaConsumoAlimnt.coDimTipoFicha));
		assertEquals("fmca-1", fato.get(tbFatMarcaConsumoAlimnt.nuUuidFicha));

		String erro = valor(tbRelatorioProcessamento.dsMensagemErro, tbRelatorioProcessamento.coSeqRelatorioProcessamento.eq(2L));
		// Report row 2 holds the error naming the ficha kind and uuid, and the register holds only
		// the first transport uuid.
		assertTrue(erro.contains("FMCA with UUID fmca-2"), erro);
		assertEquals(List.of("dado-fmca-1"), sqlContext.newQuery().select(tbFatFichas.nuUuidDadoTransp).from(tbFatFichas).fetch());
	}

	@Test
	void fpGravaFichaAtendimentosProcedimentosEIvcf() throws Exception {
		// The blank middle code checks filtering: three codes go in and two procedure rows come
		// out. The end time is one hour (3,600,000 ms) after DATA.
		FichaProcedimentoChildThrift comCidadao = new FichaProcedimentoChildThrift().setCnsCidadao(CNS).setTurno(1L).setStEscutaInicial(true)
				.setProcedimentos(List.of("0301100039", " ", "0214010015")).setPesoAcompanhamentoNutricional(70.5).setPressaoSistolica(120)
				.setPressaoDiastolica(80).setDataFinalAtendimento(DATA + 3_600_000).setIvcf(new IvcfThrift().setResultado(7).setDataResultado(DATA));
		// This attendance is known only by CPF and has no procedures or measurements, yet it still
		// gets an attendance row at position 2.
		FichaProcedimentoChildThrift soCpf = new FichaProcedimentoChildThrift().setCpfCidadao(CPF);
		// Totals given on the master are copied to the ficha row. Totals not given, such as
		// temperature, stay null.
		ficha(1, TipoDadoTranspEnum.CDS_FICHA_PROCEDIMENTOS, "dado-fp", new FichaProcedimentoMasterThrift().setUuidFicha("fp-1").setTpCdsOrigem(3)
				.setHeaderTransport(unicaLotacao()).setTotalPressaoArterial(3).setTotalMedicaoPeso(2).setAtendProcedimentos(List.of(comCidadao, soCpf)));

		carregar(ExtractFichaProcedimentosService.class);

		assertProcessada(1);
		Tuple ficha = sqlContext.newQuery().select(tbFatProcedimento.all()).from(tbFatProcedimento).fetchOne();
		Long chave = ficha.get(tbFatProcedimento.coSeqFatProcedimento);
		assertEquals(3, ficha.get(tbFatProcedimento.nrProcConsddPressaoArteria));
		assertEquals(2, ficha.get(tbFatProcedimento.nrProcConsddMedicaoPeso));
		assertNull(ficha.get(tbFatProcedimento.nrProcConsddTemperatura));
		assertEquals(20240210L, ficha.get(tbFatProcedimento.coDimTempo));
		assertEquals("fp-1", ficha.get(tbFatProcedimento.nuUuidFicha));

		// Ordering by position puts the CNS citizen first and the CPF-only citizen second.
		List<Tuple> atendimentos = sqlContext.newQuery().select(tbFatProcedAtend.all()).from(tbFatProcedAtend).orderBy(tbFatProcedAtend.nuAtendimento.asc()).fetch();
		assertEquals(2, atendimentos.size());
		Tuple atendimento = atendimentos.get(0);
		assertEquals(chave, atendimento.get(tbFatProcedAtend.coFatProcedimento));
		assertEquals(1, atendimento.get(tbFatProcedAtend.nuAtendimento));
		assertEquals(cidadao(CNS), atendimento.get(tbFatProcedAtend.coFatCidadaoPec));
		assertEquals(1, atendimento.get(tbFatProcedAtend.stEscutaInicial));
		assertEquals(70.5, atendimento.get(tbFatProcedAtend.nuPeso));
		// Height was not sent, so it stays null. The systolic pressure, sent as an int, reads back
		// as a short.
		assertNull(atendimento.get(tbFatProcedAtend.nuAltura));
		assertEquals((short) 120, atendimento.get(tbFatProcedAtend.nuPressaoSistolica));
		assertEquals(new Timestamp(DATA + 3_600_000), atendimento.get(tbFatProcedAtend.dtFinalAtendimento));
		// Type key 7 is shared by the attendance rows and the IVCF row.
		assertEquals(7L, atendimento.get(tbFatProcedAtend.coDimTipoFicha));
		assertEquals(chave, atendimentos.get(1).get(tbFatProcedAtend.coFatProcedimento));
		assertEquals(2, atendimentos.get(1).get(tbFatProcedAtend.nuAtendimento));
		assertEquals(cidadao(CPF), atendimentos.get(1).get(tbFatProcedAtend.coFatCidadaoPec));
		// The flag left unset stays null, unlike the explicit true stored as 1.
		assertNull(atendimentos.get(1).get(tbFatProcedAtend.stEscutaInicial));

		// the blank code is left out; each procedure names its attendance by ficha key and position
		List<Tuple> procedimentos = sqlContext.newQuery().select(tbDimProcedimento.coProced, tbFatProcedAtendProced.coFatProcedimento,
				tbFatProcedAtendProced.nuAtendimento, tbFatProcedAtendProced.coFatCidadaoPec, tbFatProcedAtendProced.coDimTempo).from(tbFatProcedAtendProced)
				.join(tbDimProcedimento).on(tbDimProcedimento.coSeqDimProcedimento.eq(tbFatProcedAtendProced.coDimProcedimento))
				.orderBy(tbDimProcedimento.coProced.asc()).fetch();
		// After sorting by code, the two remaining codes come back in ascending order, whatever
		// their input order.
		assertEquals(List.of("0214010015", "0301100039"), procedimentos.stream().map(t -> t.get(tbDimProcedimento.coProced)).toList());
		for (Tuple procedimento : procedimentos) {
			assertEquals(chave, procedimento.get(tbFatProcedAtendProced.coFatProcedimento));
			assertEquals(1, procedimento.get(tbFatProcedAtendProced.nuAtendimento));
			assertEquals(cidadao(CNS), procedimento.get(tbFatProcedAtendProced.coFatCidadaoPec));
			assertEquals(20240210L, procedimento.get(tbFatProcedAtendProced.coDimTempo));
		}

		// The IVCF row carries the procedure ficha's uuid and type key, which keeps it apart from
		// rows that other ficha kinds write to the same table.
		Tuple ivcf = sqlContext.newQuery().select(tbFatIvcf.all()).from(tbFatIvcf).fetchOne();
		assertEquals(cidadao(CNS), ivcf.get(tbFatIvcf.coFatCidadaoPec));
		assertEquals(7, ivcf.get(tbFatIvcf.nuResultado));
		assertEquals(7L, ivcf.get(tbFatIvcf.coDimTipoFicha));
		assertEquals("fp-1", ivcf.get(tbFatIvcf.nuUuidFicha));
	}

	@Test
	void fvGravaAsVacinasQueOMartLeComDoseEDataDeAplicacao() throws Exception {
		// Deleting before inserting means the insert of key 901 cannot collide with an existing
		// row. Both vaccine rows reference this dose through identifier 9001.
		sqlContext.delete(tbDimDoseImunobiologico).where(tbDimDoseImunobiologico.coSeqDimDoseImunobiologico.eq(901L)).execute();
		sqlContext.insert(tbDimDoseImunobiologico).set(tbDimDoseImunobiologico.coSeqDimDoseImunobiologico, 901L)
				.set(tbDimDoseImunobiologico.nuIdentificador, "9001").set(tbDimDoseImunobiologico.sgDoseImunobiologico, "D1")
				.set(tbDimDoseImunobiologico.nuOrdem, 1).execute();
		// Two vaccines share the same dose: 9042 is given in this attendance, and 9043 is an
		// earlier registration with its own date.
		FichaVacinacaoChildThrift vacinacao = new FichaVacinacaoChildThrift().setCnsCidadao(CNS).setTurno(2L).setVacinas(List.of(
				new VacinaRowThrift().setImunobiologico(9042L).setDose(9001L).setStRegistroAnterior(false),
				new VacinaRowThrift().setImunobiologico(9043L).setDose(9001L).setStRegistroAnterior(true)
						.setDataRegistroAnterior(Date.valueOf("2023-11-05").getTime())));
		ficha(1, TipoDadoTranspEnum.CDS_FICHA_VACINACAO, "dado-fv", new FichaVacinacaoMasterThrift().setUuidFicha("fv-1").setTpCdsOrigem(3)
				.setHeaderTransport(unicaLotacao()).setVacinacoes(List.of(vacinacao)));

		carregar(ExtractFichaVacinacaoService.class);

		assertProcessada(1);
		Long cidadao = cidadao(CNS);
		Tuple fato = sqlContext.newQuery().select(tbFatVacinacao.all()).from(tbFatVacinacao).fetchOne();
		assertEquals(cidadao, fato.get(tbFatVacinacao.coFatCidadaoPec));
		assertEquals(20240210L, fato.get(tbFatVacinacao.coDimTempo));
		assertEquals(14L, fato.get(tbFatVacinacao.coDimTipoFicha));
		assertEquals("fv-1", fato.get(tbFatVacinacao.nuUuidFicha));
		// Ordering by stRegistroAnterior gives 0 then 1, so there is one row per vaccine, both
		// tied to this vaccination fact and ficha uuid.
		assertEquals(List.of(0, 1), sqlContext.newQuery().select(tbFatVacinacaoVacina.stRegistroAnterior).from(tbFatVacinacaoVacina)
				.where(tbFatVacinacaoVacina.coFatVacinacao.eq(fato.get(tbFatVacinacao.coSeqFatVacinacao)).and(tbFatVacinacaoVacina.nuUuidFicha.eq("fv-1")))
				.orderBy(tbFatVacinacaoVacina.stRegistroAnterior.asc()).fetch());

		// Loads this citizen's applied vaccines for the two identifiers, then sorts them by
		// identifier so index 0 is 9042 and index 1 is 9043.
		List<VacinaAplicadaEtlDto> vacinas = fatoVacinacaoQuery.loadVacinasAplicadasByFatCidadao(List.of(cidadao), Set.of("9042", "9043")).get(cidadao);
		vacinas = vacinas.stream().sorted(Comparator.comparing(VacinaAplicadaEtlDto::nuIdentificadorImuno)).toList();
		assertEquals(List.of("9042", "9043"), vacinas.stream().map(VacinaAplicadaEtlDto::nuIdentificadorImuno).toList());
		// Dose label and order come from the dose row inserted at the start of the test.
		assertEquals("D1", vacinas.get(0).sgDose());
		assertEquals(1, vacinas.get(0).nuOrdemDose());
		assertEquals(Date.valueOf("2024-02-10"), vacinas.get(0).dtVacinaAplicada());
		// the earlier vaccine counts on the day it was given, not on the day it was registered
		assertEquals(Date.valueOf("2023-11-05"), vacinas.get(1).dtVacinaAplicada());
		assertNotNull(valor(tbDimImunobiologico.coSeqDimImunobiologico, tbDimImunobiologico.nuIdentificador.eq("9043")));
	}

	@Test
	void cuidadoCompartilhadoGravaOCidadaoPelaEvolucao() throws Exception {
		// The CPF has a leading space. The row is expected to hold it trimmed, with the CNS column
		// left null.
		ficha(1, TipoDadoTranspEnum.ESUS_PEC_CUIDADO_COMPARTILHADO, "dado-cc",
				new CuidadoCompartilhadoThrift().setCpfCidadao(" " + CPF).setUuidEvolucao("evolucao-1"));

		carregar(ExtractPecCuidadoCompartilhadoService.class);

		assertProcessada(1);
		Tuple fato = sqlContext.newQuery().select(tbFatCuidadoCompartilhado.all()).from(tbFatCuidadoCompartilhado).fetchOne();
		assertEquals(cidadao(CPF), fato.get(tbFatCuidadoCompartilhado.coFatCidadaoPec));
		assertEquals(CPF, fato.get(tbFatCuidadoCompartilhado.nuCpfCidadao));
		assertNull(fato.get(tbFatCuidadoCompartilhado.nuCnsCidadao));
		// The evolution uuid from the input is stored on the fact row.
		assertEquals("evolucao-1", fato.get(tbFatCuidadoCompartilhado.nuUuidEvolucao));
	}

	@Test
	void dadoFechaAsPendentesDeTipoSemCargaEDeixaAsOutras() throws Exception {
		// Row 1 is a vaccination ficha with an empty payload. Its type has its own load, so this
		// step is expected to leave it pending.
		ficha(1, TipoDadoTranspEnum.CDS_FICHA_VACINACAO, "dado-fv", new byte[0]);
		// Rows 2 and 3 are pending entries of transport type 15, with ids equal to their transport
		// data ids.
		for (long id = 2; id <= 3; id++) {
			sqlContext.insert(tbRelatorioProcessamento).set(tbRelatorioProcessamento.coSeqRelatorioProcessamento, id).set(tbRelatorioProcessamento.coDadoTransp, id)
					.set(tbRelatorioProcessamento.tpDadoTransp, 15L).set(tbRelatorioProcessamento.stProcessamento, 0).execute();
		}
		// an earlier run already left this one with its error
		Timestamp erro = Timestamp.valueOf("2024-01-01 10:00:00");
		sqlContext.update(tbRelatorioProcessamento).set(tbRelatorioProcessamento.dtProcessamento, erro)
				.where(tbRelatorioProcessamento.coSeqRelatorioProcessamento.eq(3L)).execute();

		carregar(ExtractDadoTranspService.class);

		// assertProcessada is given 2, the only type-15 row without an earlier processing time.
		// Rows 1 and 3 are then checked to keep status 0 and their processing time.
		assertProcessada(2);
		assertEquals(0, valor(tbRelatorioProcessamento.stProcessamento, tbRelatorioProcessamento.coSeqRelatorioProcessamento.eq(1L)));
		assertNull(valor(tbRelatorioProcessamento.dtProcessamento, tbRelatorioProcessamento.coSeqRelatorioProcessamento.eq(1L)));
		assertEquals(0, valor(tbRelatorioProcessamento.stProcessamento, tbRelatorioProcessamento.coSeqRelatorioProcessamento.eq(3L)));
		assertEquals(erro, valor(tbRelatorioProcessamento.dtProcessamento, tbRelatorioProcessamento.coSeqRelatorioProcessamento.eq(3L)));
	}
}
