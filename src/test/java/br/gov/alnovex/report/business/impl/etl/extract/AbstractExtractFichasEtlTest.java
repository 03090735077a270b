package br.gov.alnovex.report.business.impl.etl.extract;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDadoTransp.tbDadoTransp;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCidadaoPecGrupo.tbDimCidadaoPecGrupo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoFicha.tbDimTipoFicha;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndEncaminhamentos.tbFatAtdIndEncaminhamentos;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndExames.tbFatAtdIndExames;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndMedicamentos.tbFatAtdIndMedicamentos;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndProblemas.tbFatAtdIndProblemas;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndProcedimentos.tbFatAtdIndProcedimentos;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendDomProbCond.tbFatAtendDomProbCond;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendDomProced.tbFatAtendDomProced;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoEncaminham.tbFatAtendOdontoEncaminham;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoExames.tbFatAtendOdontoExames;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoMedicament.tbFatAtendOdontoMedicament;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoProblemas.tbFatAtendOdontoProblemas;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoProced.tbFatAtendOdontoProced;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoDomiciliar.tbFatAtendimentoDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoIndividual.tbFatAtendimentoIndividual;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendimentoOdonto.tbFatAtendimentoOdonto;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtividadeColetiva.tbFatAtividadeColetiva;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtvddColetivaExt.tbFatAtvddColetivaExt;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtvddColetivaInt.tbFatAtvddColetivaInt;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtvddColetivaPart.tbFatAtvddColetivaPart;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtvddColetivaPropart.tbFatAtvddColetivaPropart;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAvaliacaoElegibilidade.tbFatAvaliacaoElegibilidade;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomFamilia.tbFatCadDomFamilia;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadDomiciliar.tbFatCadDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadIndividual.tbFatCadIndividual;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadaoAldeado.tbFatCidadaoAldeado;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCidadaoPec.tbFatCidadaoPec;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatFichas.tbFatFichas;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatIvcf.tbFatIvcf;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatProblemaCondicao.tbFatProblemaCondicao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatSolicitacaoOci.tbFatSolicitacaoOci;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatVisitaDomiciliar.tbFatVisitaDomiciliar;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbRelatorioProcessamento.tbRelatorioProcessamento;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.gov.alnovex.report.business.impl.etl.context.ReportEtlCachContext;
import br.gov.alnovex.report.business.impl.etl.core.FlowBuilder;
import br.gov.alnovex.report.business.impl.etl.core.FlowExecutor;
import br.gov.alnovex.report.common.api.processamento.FlowMonitoring;
import br.gov.bradebex.esus.cds.transport.generated.thrift.common.LotacaoHeaderThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.common.UnicaLotacaoHeaderThrift;
import br.gov.bradebex.esus.cds.transport.generated.thrift.common.VariasLotacoesHeaderThrift;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.ufsc.bridge.esus.app.Application;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersionEnum;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.Predicate;
import com.querydsl.sql.RelationalPath;

import java.sql.Date;
import java.util.List;

import org.apache.thrift.TBase;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ActiveProfiles;

/**
 * O que os testes de carga das fichas usam: tabelas limpas, a ficha gravada em tb_dado_transp com
 * sua linha pendente de controle e o passo de carga do seu tipo rodado como no fluxo do ETL.
 */
@SpringBootTest(classes = Application.class)
@ActiveProfiles("test")
abstract class AbstractExtractFichasEtlTest {

	protected static final String IBGE = "4205407";
	protected static final String CNS = "700000000000010";
	protected static final String CNS_PROFISSIONAL = "700000000000020";
	protected static final long DATA = Date.valueOf("2024-02-10").getTime();
	protected static final long TIPO_FICHA = 900L;

	@Autowired protected SQLContext sqlContext;
	@Autowired private FlowExecutor flowExecutor;
	@Autowired private ReportEtlCachContext cache;

	@BeforeEach
	void limpar() {
		for (RelationalPath<?> tabela : List.<RelationalPath<?>>of(tbRelatorioProcessamento, tbDadoTransp, tbFatFichas, tbFatAtendimentoDomiciliar,
				tbFatAtendDomProced, tbFatAtendDomProbCond, tbFatProblemaCondicao, tbFatCadDomiciliar, tbFatCadDomFamilia, tbFatAtividadeColetiva,
				tbFatAtvddColetivaExt, tbFatAtvddColetivaInt, tbFatAtvddColetivaPart, tbFatAtvddColetivaPropart, tbFatAvaliacaoElegibilidade,
				tbFatVisitaDomiciliar, tbFatIvcf, tbFatAtendimentoIndividual, tbFatAtdIndProblemas, tbFatAtdIndProcedimentos, tbFatAtdIndExames,
				tbFatAtdIndMedicamentos, tbFatAtdIndEncaminhamentos, tbFatSolicitacaoOci, tbFatAtendimentoOdonto, tbFatAtendOdontoProblemas,
				tbFatAtendOdontoProced, tbFatAtendOdontoMedicament, tbFatAtendOdontoEncaminham, tbFatAtendOdontoExames, tbFatCadIndividual,
				tbFatCidadaoAldeado, tbFatCidadaoPec, tbDimCidadaoPecGrupo)) {
			sqlContext.delete(tabela).execute();
		}
		// each ficha type has its row in the static dimension, key 900 + type id
		sqlContext.delete(tbDimTipoFicha).where(tbDimTipoFicha.coSeqDimTipoFicha.ne(0L)).execute();
		for (TipoDadoTranspEnum tipo : TipoDadoTranspEnum.values()) {
			sqlContext.insert(tbDimTipoFicha).set(tbDimTipoFicha.coSeqDimTipoFicha, TIPO_FICHA + tipo.getId())
					.set(tbDimTipoFicha.nuIdentificador, tipo.getId().toString()).set(tbDimTipoFicha.dsTipoFicha, tipo.name()).execute();
		}
		cache.clear();
	}

	protected void ficha(long id, TipoDadoTranspEnum tipo, String uuid, byte[] dado) {
		sqlContext.insert(tbDadoTransp).set(tbDadoTransp.coSeqDadoTransp, id).set(tbDadoTransp.tpDadoTransp, tipo.getId())
				.set(tbDadoTransp.tpOrigemDadoTransp, 1L).set(tbDadoTransp.nuVersaoDadoSerializado, TransportVersionEnum.getCurrent().asString())
				.set(tbDadoTransp.coUnicoFicha, uuid).set(tbDadoTransp.imDadoSerializado, dado).execute();
		sqlContext.insert(tbRelatorioProcessamento).set(tbRelatorioProcessamento.coSeqRelatorioProcessamento, id)
				.set(tbRelatorioProcessamento.coDadoTransp, id).set(tbRelatorioProcessamento.tpDadoTransp, tipo.getId())
				.set(tbRelatorioProcessamento.stProcessamento, 0).execute();
	}

	protected void ficha(long id, TipoDadoTranspEnum tipo, String uuid, TBase<?, ?> thrift) throws Exception {
		ficha(id, tipo, uuid, new TSerializer(new TBinaryProtocol.Factory()).serialize(thrift));
	}

	protected void carregar(Class<? extends AbstractSetpExtractStarter> passo) throws Exception {
		flowExecutor.executeFlow(new FlowMonitoring(), FlowBuilder.create("Carga dos dados").process(passo.getSimpleName(), passo).build());
	}

	protected <T> T valor(Path<T> coluna, Predicate onde) {
		return sqlContext.newQuery().select(coluna).from(coluna.getRoot()).where(onde).fetchOne();
	}

	protected Long cidadao(String identificacao) {
		return valor(tbDimCidadaoPecGrupo.coFatCidadaoPec, tbDimCidadaoPecGrupo.coIdentificacao.eq(identificacao));
	}

	protected void assertProcessada(long id) {
		Tuple controle = sqlContext.newQuery().select(tbRelatorioProcessamento.stProcessamento, tbRelatorioProcessamento.dtProcessamento,
				tbRelatorioProcessamento.dsMensagemErro).from(tbRelatorioProcessamento).where(tbRelatorioProcessamento.coSeqRelatorioProcessamento.eq(id)).fetchOne();
		assertEquals(1, controle.get(tbRelatorioProcessamento.stProcessamento));
		assertNotNull(controle.get(tbRelatorioProcessamento.dtProcessamento));
		assertNull(controle.get(tbRelatorioProcessamento.dsMensagemErro));
	}

	protected static UnicaLotacaoHeaderThrift unicaLotacao() {
		return new UnicaLotacaoHeaderThrift().setCodigoIbgeMunicipio(IBGE).setDataAtendimento(DATA).setProfissionalCNS(CNS_PROFISSIONAL)
				.setCboCodigo_2002("515105").setCnes("1234567").setIne("0000123456");
	}

	protected static VariasLotacoesHeaderThrift variasLotacoes() {
		return new VariasLotacoesHeaderThrift().setCodigoIbgeMunicipio(IBGE).setDataAtendimento(DATA)
				.setLotacaoFormPrincipal(new LotacaoHeaderThrift().setProfissionalCNS(CNS_PROFISSIONAL).setCboCodigo_2002("225125").setCnes("1234567"));
	}
}
