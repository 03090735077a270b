/*
 * Builds the sub-query of cadastro individual fact rows that panel tables join under an alias, and
 * maps each dynamic filter of the form to the fact column that answers it. Three static maps,
 * filled once in the static block, link yes/no questions to flag columns, detail answer ids to
 * flag columns, and dimension filters to a Dimensao describing their lookup table. getQuery
 * selects the fact's columns under their own names and then adds one WHERE predicate per chosen
 * dynamic filter. filtro builds each predicate and tries the filter kinds in a fixed order: flag,
 * dimension, micro-area, age, alive, and otherwise a multiple-choice question read through detail
 * flags. The public paths and coluna let callers read the sub-query's columns through the alias.
 */
package br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual;

import static br.gov.alnovex.report.business.impl.relatorioficha.cadastroindividual.RelatorioFichaCadastroIndividualSeletores.*;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCbo.tbDimCbo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimEtnia.tbDimEtnia;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimFaixaEtaria.tbDimFaixaEtaria;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimFrequenciaAlimentacao.tbDimFrequenciaAlimentacao;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimIdentidadeGenero.tbDimIdentidadeGenero;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimNacionalidade.tbDimNacionalidade;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimPovoComunidadTrad.tbDimPovoComunidadTrad;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimRacaCor.tbDimRacaCor;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimSexo.tbDimSexo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimSituacaoTrabalho.tbDimSituacaoTrabalho;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTempoMoradorRua.tbDimTempoMoradorRua;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTempoSocioeducativo.tbDimTempoSocioeducativo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoCondicaoPeso.tbDimTipoCondicaoPeso;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoEscolaridade.tbDimTipoEscolaridade;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoOrientacaoSexual.tbDimTipoOrientacaoSexual;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoParentesco.tbDimTipoParentesco;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoSaidaCadastro.tbDimTipoSaidaCadastro;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimTipoSocioeducativo.tbDimTipoSocioeducativo;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatCadIndividual.tbFatCadIndividual;

import br.gov.alnovex.report.business.impl.relatorioficha.commons.RelatorioFichaDefaultSeletores;
import br.gov.alnovex.report.business.impl.relatorioficha.commons.VirtualFact;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelector;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorMicroAreaNaoInformada;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorOptions;
import br.gov.alnovex.report.common.api.painelquadrosfichas.DynamicSelectorRangeValueUnit.RangeValueUnit;
import br.gov.alnovex.report.common.api.painelquadrosfichas.Options;
import br.gov.alnovex.report.common.api.painelquadrosfichas.RelatorioFichaSeletor;
import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;
import br.gov.bradebex.esus.cds.common.api.enums.cadastroindividual.PerguntaDetalheDbEnum;
import br.gov.bradebex.esus.sql.query.SQLContext;

import com.querydsl.core.Tuple;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.ExpressionUtils;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.SimplePath;
import com.querydsl.core.types.dsl.StringExpression;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.SQLExpressions;
import com.querydsl.sql.SQLQuery;

import java.sql.Date;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * As fichas de cadastro individual do painel, com todas as colunas do fato (cada uma sob o nome da
 * sua propriedade, lida por coluna()) e filtradas também pelos filtros dinâmicos do seletor. Aqui
 * ficam as colunas do fato de cada filtro: a flag de cada pergunta de sim ou não, a de cada resposta
 * de detalhe (PerguntaDetalheDbEnum) e a dimensão de cada filtro por dimensão.
 */
public class VirtualFactFichaCadastroIndividual extends VirtualFact<RelatorioFichaSeletor> {

	/**
	 * Aliases the base class already selects; the other columns of the fact keep their names.
	 */
	private static final Set<String> COLUNAS_BASE = Set.of("coDimTempo", "coDimUnidadeSaude", "coDimEquipe", "coDimProfissional", "coDimCbo");

	/**
	 * Maps each yes/no question selector to its flag column on tb_fat_cad_individual. filtro
	 * checks this map first, so a selector registered here never reaches the dimension or
	 * multiple-choice branches.
	 */
	private static final Map<DynamicSelector<?>, NumberPath<Integer>> FLAGS = new HashMap<>();
	/**
	 * Keyed by Long ids, so filtro converts option values with longValue() before calling detalhe;
	 * a HashMap with Long keys would not match an Integer key.
	 */
	private static final Map<Long, NumberPath<Integer>> DETALHES = new HashMap<>();
	/**
	 * For each selector here, Dimensao.dinamica decides whether the chosen values are source codes
	 * matched through a sub-select or keys matched directly.
	 */
	private static final Map<DynamicSelector<?>, Dimensao> DIMENSOES = new HashMap<>();

	static {
		// The three maps are filled here once, when the class loads, and are only read afterwards.
		FLAGS.put(CIDADAO_E_O_RESPONSAVEL_FAMILIAR, tbFatCadIndividual.stResponsavelFamiliar);
		FLAGS.put(DESCONHECE_NOME_DA_MAE, tbFatCadIndividual.stDesconheceMae);
		FLAGS.put(DESCONHECE_NOME_DO_PAI, tbFatCadIndividual.stDesconhecePai);
		FLAGS.put(FREQUENTA_ESCOLA_OU_CRECHE, tbFatCadIndividual.stFrequentaCreche);
		FLAGS.put(DESEJA_INFORMAR_ORIENTACAO_SEXUAL, tbFatCadIndividual.stInformarOrientacaoSexual);
		FLAGS.put(DESEJA_INFORMAR_IDENTIDADE_DE_GENERO, tbFatCadIndividual.stInformarIdentidadeGenero);
		FLAGS.put(FREQUENTA_CUIDADOR_TRADICIONAL, tbFatCadIndividual.stFrequentaCuidador);
		FLAGS.put(PARTICIPA_DE_ALGUM_GRUPO_COMUNITARIO, tbFatCadIndividual.stParticipaGrupoComunitario);
		FLAGS.put(POSSUI_PLANO_DE_SAUDE_PRIVADO, tbFatCadIndividual.stPlanoSaudePrivado);
		FLAGS.put(E_MEMBRO_DE_POVO_OU_COMUNIDADE_TRADICIONAL, tbFatCadIndividual.stComunidadeTradicional);
		FLAGS.put(ADOLESCENTE_EM_ATENDIMENTO_SOCIOEDUCATIVO, tbFatCadIndividual.stAtendSocioeducativo);
		FLAGS.put(TEM_ALGUMA_DEFICIENCIA, tbFatCadIndividual.stDeficiencia);
		FLAGS.put(ESTA_GESTANTE, tbFatCadIndividual.stGestante);
		FLAGS.put(ESTA_FUMANTE, tbFatCadIndividual.stFumante);
		FLAGS.put(FAZ_USO_DE_ALCOOL, tbFatCadIndividual.stAlcool);
		FLAGS.put(FAZ_USO_DE_OUTRAS_DROGAS_, tbFatCadIndividual.stOutraDroga);
		FLAGS.put(TEM_HIPERTENSAO_ARTERIAL, tbFatCadIndividual.stHipertensaoArterial);
		FLAGS.put(TEM_DIABETES, tbFatCadIndividual.stDiabete);
		FLAGS.put(TEVE_AVC_DERRAME, tbFatCadIndividual.stAvc);
		FLAGS.put(TEVE_INFARTO, tbFatCadIndividual.stInfarto);
		FLAGS.put(ESTA_COM_HANSENIASE, tbFatCadIndividual.stHanseniase);
		FLAGS.put(ESTA_COM_TUBERCULOSE, tbFatCadIndividual.stTuberculose);
		FLAGS.put(TEM_OU_TEVE_CANCER, tbFatCadIndividual.stCancer);
		FLAGS.put(TEVE_INTERNACAO_NOS_ULTIMOS_12_MESES, tbFatCadIndividual.stInternacao12);
		FLAGS.put(TEVE_DIAGNOSTICO_DE_ALGUM_PROBLEMA_DE_SAUDE_MENTAL_POR_PROFISSIONAL_DE_SAUDE, tbFatCadIndividual.stTratamentoPsiquiatra);
		FLAGS.put(ESTA_ACAMADO, tbFatCadIndividual.stAcamado);
		FLAGS.put(ESTA_DOMICILIADO, tbFatCadIndividual.stDomiciliado);
		FLAGS.put(USA_PLANTAS_MEDICINAIS, tbFatCadIndividual.stUsaPlantaMedicinal);
		FLAGS.put(USA_OUTRAS_PRATICAS_INTEGRATIVAS_E_COMPLEMENTARES, tbFatCadIndividual.stPic);
		FLAGS.put(TEM_DOENCA_RESPIRATORIA_NO_PULMAO, tbFatCadIndividual.stDoencaRespiratoria);
		FLAGS.put(TEM_DOENCA_CARDIACA_DO_CORACAO, tbFatCadIndividual.stDoencaCardiaca);
		FLAGS.put(TEM_OU_TEVE_PROBLEMA_NOS_RINS, tbFatCadIndividual.stProblemaRins);
		FLAGS.put(ESTA_EM_SITUACAO_DE_RUA, tbFatCadIndividual.stMoradorRua);
		FLAGS.put(RECEBE_ALGUM_BENEFICIO, tbFatCadIndividual.stRecebeBeneficio);
		FLAGS.put(POSSUI_REFERENCIA_FAMILIAR, tbFatCadIndividual.stReferenciaFamiliar);
		FLAGS.put(E_ACOMPANHADO_POR_OUTRA_INSTITUICAO, tbFatCadIndividual.stAcompanhadoInstituicao);
		FLAGS.put(VISITA_ALGUM_FAMILIAR_COM_FREQUENCIA, tbFatCadIndividual.stVisitaFamiliarFrequente);
		FLAGS.put(TEM_ACESSO_A_HIGIENE_PESSOAL, tbFatCadIndividual.stHigienePessoalAcesso);

		// Multiple-choice options carry these ids as their values. filtro looks up every option of
		// such a selector when "não informado" is chosen, so any option missing here makes detalhe
		// throw.
		DETALHES.put(PerguntaDetalheDbEnum.ADULTO_RESPONSAVEL.getId(), tbFatCadIndividual.stResponsCriancaAdultoResp);
		DETALHES.put(PerguntaDetalheDbEnum.OUTRAS_CRIANCAS.getId(), tbFatCadIndividual.stResponsCriancaOutraCrian);
		DETALHES.put(PerguntaDetalheDbEnum.ADOLESCENTE.getId(), tbFatCadIndividual.stResponsCriancaAdolescente);
		DETALHES.put(PerguntaDetalheDbEnum.SOZINHA.getId(), tbFatCadIndividual.stResponsCriancaSozinha);
		DETALHES.put(PerguntaDetalheDbEnum.CRECHE_CRIANCAS_0_A_9_ANOS_COM_QUEM_FICA.getId(), tbFatCadIndividual.stResponsCriancaCreche);
		DETALHES.put(PerguntaDetalheDbEnum.OUTRO_CRIANCAS_0_A_9_ANOS_COM_QUEM_FICA.getId(), tbFatCadIndividual.stResponsCriancaOutro);
		DETALHES.put(PerguntaDetalheDbEnum.AUDITIVA.getId(), tbFatCadIndividual.stDefiAuditiva);
		DETALHES.put(PerguntaDetalheDbEnum.FISICA.getId(), tbFatCadIndividual.stDefiFisica);
		DETALHES.put(PerguntaDetalheDbEnum.INTELECTUAL_COGNITIVA.getId(), tbFatCadIndividual.stDefiIntelectualCognitiva);
		DETALHES.put(PerguntaDetalheDbEnum.VISUAL.getId(), tbFatCadIndividual.stDefiVisual);
		DETALHES.put(PerguntaDetalheDbEnum.OUTRA_DEFICIENCIA.getId(), tbFatCadIndividual.stDefiOutra);
		DETALHES.put(PerguntaDetalheDbEnum.TEA.getId(), tbFatCadIndividual.stDefiTea);
		DETALHES.put(PerguntaDetalheDbEnum.ASMA.getId(), tbFatCadIndividual.stDoencaRespiraAsma);
		DETALHES.put(PerguntaDetalheDbEnum.DPOC_ENFISEMA.getId(), tbFatCadIndividual.stDoencaRespiraDpocEnfisem);
		DETALHES.put(PerguntaDetalheDbEnum.OUTRO_DOENCA_RESPIRATORIA.getId(), tbFatCadIndividual.stDoencaRespiraOutra);
		DETALHES.put(PerguntaDetalheDbEnum.NAO_SABE_DOENCA_RESPIRATORIA.getId(), tbFatCadIndividual.stDoencaRespiraNSabe);
		DETALHES.put(PerguntaDetalheDbEnum.INSUFICIENCIA_CARDIACA.getId(), tbFatCadIndividual.stDoencaCardInsuficiencia);
		DETALHES.put(PerguntaDetalheDbEnum.OUTRO_DOENCA_CARDIACA.getId(), tbFatCadIndividual.stDoencaCardOutro);
		DETALHES.put(PerguntaDetalheDbEnum.NAO_SABE_DOENCA_CARDIACA.getId(), tbFatCadIndividual.stDoencaCardNSabe);
		DETALHES.put(PerguntaDetalheDbEnum.INSUFICIENCIA_RENAL.getId(), tbFatCadIndividual.stProblemaRinsInsuficiencia);
		DETALHES.put(PerguntaDetalheDbEnum.OUTRO_PROBLEMA_RINS.getId(), tbFatCadIndividual.stProblemaRinsOutro);
		DETALHES.put(PerguntaDetalheDbEnum.NAO_SABE_PROBLEMA_RINS.getId(), tbFatCadIndividual.stProblemaRinsNaoSabe);
		DETALHES.put(PerguntaDetalheDbEnum.RESTAURANTE_POPULAR.getId(), tbFatCadIndividual.stOrigAlimenRestaurantePop);
		DETALHES.put(PerguntaDetalheDbEnum.DOACAO_RESTAURANTE.getId(), tbFatCadIndividual.stOrigAlimenDoacaoRest);
		DETALHES.put(PerguntaDetalheDbEnum.DOACAO_GRUPO_RELIGIOSO.getId(), tbFatCadIndividual.stOrigAlimenDoacaoReli);
		DETALHES.put(PerguntaDetalheDbEnum.DOACAO_DE_POPULAR.getId(), tbFatCadIndividual.stOrigAlimenDoacaoPopular);
		DETALHES.put(PerguntaDetalheDbEnum.OUTROS_ORIGEM_ALIMENTACAO.getId(), tbFatCadIndividual.stOrigAlimenOutros);
		DETALHES.put(PerguntaDetalheDbEnum.BANHO.getId(), tbFatCadIndividual.stHigPessBanho);
		DETALHES.put(PerguntaDetalheDbEnum.ACESSO_AO_SANITARIO.getId(), tbFatCadIndividual.stHigPessSanitario);
		DETALHES.put(PerguntaDetalheDbEnum.HIGIENE_BUCAL.getId(), tbFatCadIndividual.stHigPessHigieneBucal);
		DETALHES.put(PerguntaDetalheDbEnum.OUTROS_ACESSO_HIGIENE.getId(), tbFatCadIndividual.stHigPessOutros);

		// Arguments in order: the fact's foreign key, the dimension table, its key, its source
		// code column, its description, and the dinamica flag. false means the chosen values are
		// source codes.
		DIMENSOES.put(FAIXA_ETARIA, new Dimensao(tbFatCadIndividual.coDimFaixaEtaria, tbDimFaixaEtaria, tbDimFaixaEtaria.coSeqDimFaixaEtaria,
				tbDimFaixaEtaria.nuIdentificador, tbDimFaixaEtaria.dsFaixaEtaria, false));
		// The SEXO option values "0", "1" and "4" are source codes, so this dimension is static.
		// For example, choosing Feminino gives "1", and the filter becomes coDimSexo in (select
		// coSeqDimSexo from tb_dim_sexo where nuIdentificador in ('1')).
		DIMENSOES.put(RelatorioFichaDefaultSeletores.SEXO, new Dimensao(tbFatCadIndividual.coDimSexo, tbDimSexo, tbDimSexo.coSeqDimSexo,
				tbDimSexo.nuIdentificador, tbDimSexo.dsSexo, false));
		DIMENSOES.put(RACA_COR, new Dimensao(tbFatCadIndividual.coDimRacaCor, tbDimRacaCor, tbDimRacaCor.coSeqDimRacaCor,
				tbDimRacaCor.nuIdentificador, tbDimRacaCor.dsRacaCor, false));
		DIMENSOES.put(ETNIA, new Dimensao(tbFatCadIndividual.coDimEtnia, tbDimEtnia, tbDimEtnia.coSeqDimEtnia,
				tbDimEtnia.nuIdentificador, tbDimEtnia.dsEtnia, false));
		DIMENSOES.put(NACIONALIDADE, new Dimensao(tbFatCadIndividual.coDimNacionalidade, tbDimNacionalidade, tbDimNacionalidade.coSeqDimNacionalidade,
				tbDimNacionalidade.nuIdentificador, tbDimNacionalidade.dsNacionalidade, false));
		DIMENSOES.put(RELACAO_DE_PARENTESCO_COM_RESPONSAVEL_FAMILIAR, new Dimensao(tbFatCadIndividual.coDimTipoParentesco, tbDimTipoParentesco,
				tbDimTipoParentesco.coSeqDimTipoParentesco, tbDimTipoParentesco.nuIdentificador, tbDimTipoParentesco.dsTipoParentesco, false));
		// Dynamic: the chosen values are tb_dim_cbo keys compared directly with coDimCboCidadao,
		// the citizen's occupation, not the coDimCbo used by the base lotação filter. The coalesce
		// keeps the description as "code - " instead of null when the name is missing.
		DIMENSOES.put(OCUPACAO, new Dimensao(tbFatCadIndividual.coDimCboCidadao, tbDimCbo, tbDimCbo.coSeqDimCbo,
				tbDimCbo.nuCbo, tbDimCbo.nuCbo.concat(" - ").concat(tbDimCbo.noCbo.coalesce("")), true));
		DIMENSOES.put(QUAL_CURSO_MAIS_ELEVADO_QUE_FREQUENTA_OU_FREQUENTOU, new Dimensao(tbFatCadIndividual.coDimTipoEscolaridade, tbDimTipoEscolaridade,
				tbDimTipoEscolaridade.coSeqDimTipoEscolaridade, tbDimTipoEscolaridade.nuIdentificador, tbDimTipoEscolaridade.dsTipoEscolaridade, false));
		DIMENSOES.put(SITUACAO_NO_MERCADO_DE_TRABALHO, new Dimensao(tbFatCadIndividual.coDimSituacaoTrabalho, tbDimSituacaoTrabalho,
				tbDimSituacaoTrabalho.coSeqDimSituacaoTrabalho, tbDimSituacaoTrabalho.nuIdentificador, tbDimSituacaoTrabalho.dsSituacaoTrabalho, false));
		DIMENSOES.put(ORIENTACAO_SEXUAL, new Dimensao(tbFatCadIndividual.coDimTipoOrientacaoSexual, tbDimTipoOrientacaoSexual,
				tbDimTipoOrientacaoSexual.coSeqDimTipoOrientacaoSexual, tbDimTipoOrientacaoSexual.nuIdentificador,
				tbDimTipoOrientacaoSexual.dsTipoOrientacaoSexual, false));
		DIMENSOES.put(IDENTIDADE_DE_GENERO, new Dimensao(tbFatCadIndividual.coDimIdentidadeGenero, tbDimIdentidadeGenero,
				tbDimIdentidadeGenero.coSeqDimIdentidadeGenero, tbDimIdentidadeGenero.nuIdentificador, tbDimIdentidadeGenero.dsIdentidadeGenero, false));
		// Also dynamic, so the values are keys or DimensaoSearchDto entries rather than source
		// codes.
		DIMENSOES.put(QUAL_POVO_OU_COMUNIDADE_TRADICIONAL, new Dimensao(tbFatCadIndividual.coDimPovoComunidadTrad, tbDimPovoComunidadTrad,
				tbDimPovoComunidadTrad.coSeqDimPovoComunidadTrad, tbDimPovoComunidadTrad.nuIdentificador,
				tbDimPovoComunidadTrad.dsPovoComunidadeTradicional, true));
		DIMENSOES.put(TIPO_ATENDIMENTO_SOCIOEDUCATIVO, new Dimensao(tbFatCadIndividual.coDimTipoSocioeducativo, tbDimTipoSocioeducativo,
				tbDimTipoSocioeducativo.coSeqTipoSocioeducativo, tbDimTipoSocioeducativo.nuIdentificador, tbDimTipoSocioeducativo.dsTipoSocioeducativo, false));
		DIMENSOES.put(TEMPO_ATENDIMENTO_SOCIOEDUCATIVO, new Dimensao(tbFatCadIndividual.coDimTempoSocioeducativo, tbDimTempoSocioeducativo,
				tbDimTempoSocioeducativo.coSeqTempoSocioeducativo, tbDimTempoSocioeducativo.nuIdentificador, tbDimTempoSocioeducativo.dsTempoSocioeducativo, false));
		DIMENSOES.put(MOTIVO_DE_SAIDA_DO_CIDADAO_DO_CADASTRO, new Dimensao(tbFatCadIndividual.coDimTipoSaidaCadastro, tbDimTipoSaidaCadastro,
				tbDimTipoSaidaCadastro.coSeqDimTipoSaidaCadastro, tbDimTipoSaidaCadastro.nuIdentificador, tbDimTipoSaidaCadastro.dsTipoSaidaCadastro, false));
		DIMENSOES.put(SOBRE_SEU_PESO_VOCE_SE_CONSIDERA, new Dimensao(tbFatCadIndividual.coDimTipoCondicaoPeso, tbDimTipoCondicaoPeso,
				tbDimTipoCondicaoPeso.coSeqDimTipoCondicaoPeso, tbDimTipoCondicaoPeso.nuIdentificador, tbDimTipoCondicaoPeso.dsTipoCondicaoPeso, false));
		DIMENSOES.put(TEMPO_EM_SITUACAO_DE_RUA, new Dimensao(tbFatCadIndividual.coDimTempoMoradorRua, tbDimTempoMoradorRua,
				tbDimTempoMoradorRua.coSeqDimTempoMoradorRua, tbDimTempoMoradorRua.nuIdentificador, tbDimTempoMoradorRua.dsTempoMoradorRua, false));
		DIMENSOES.put(QUANTAS_VEZES_SE_ALIMENTA_AO_DIA, new Dimensao(tbFatCadIndividual.coDimFrequenciaAlimentacao, tbDimFrequenciaAlimentacao,
				tbDimFrequenciaAlimentacao.coSeqDimFrequenciaAlimentacao, tbDimFrequenciaAlimentacao.nuIdentificador,
				tbDimFrequenciaAlimentacao.dsFrequenciaAlimentacao, false));
	}

	/**
	 * Columns of the sub-query that callers join or filter on, each bound to this instance's
	 * alias. Their names come from the fact metadata and match the aliases getQuery gives them.
	 */
	public final StringPath nuUuidFicha;
	public final NumberPath<Long> coDimTempoSocioeducativo;
	public final NumberPath<Long> coDimTipoSocioeducativo;
	public final NumberPath<Integer> stAtendSocioeducativo;
	public final NumberPath<Integer> stFrequentaCuidador;
	public final NumberPath<Integer> stParticipaGrupoComunitario;
	public final NumberPath<Integer> stPlanoSaudePrivado;
	public final NumberPath<Integer> stFrequentaCreche;

	public VirtualFactFichaCadastroIndividual(SimplePath<Void> alias, SQLContext sqlContext) {
		super(alias, sqlContext);
		// Built directly with stringPath because coluna only accepts numeric paths.
		nuUuidFicha = Expressions.stringPath(alias, tbFatCadIndividual.nuUuidFicha.getMetadata().getName());
		coDimTempoSocioeducativo = coluna(tbFatCadIndividual.coDimTempoSocioeducativo);
		coDimTipoSocioeducativo = coluna(tbFatCadIndividual.coDimTipoSocioeducativo);
		stAtendSocioeducativo = coluna(tbFatCadIndividual.stAtendSocioeducativo);
		stFrequentaCuidador = coluna(tbFatCadIndividual.stFrequentaCuidador);
		stParticipaGrupoComunitario = coluna(tbFatCadIndividual.stParticipaGrupoComunitario);
		stPlanoSaudePrivado = coluna(tbFatCadIndividual.stPlanoSaudePrivado);
		stFrequentaCreche = coluna(tbFatCadIndividual.stFrequentaCreche);
	}

	/**
	 * The column of tb_fat_cad_individual given, read through the alias of this virtual fact.
	 */
	public <T extends Number & Comparable<?>> NumberPath<T> coluna(NumberPath<T> colunaFato) {
		// Returns a path of the same type, under the alias, with the fact column's property name.
		// This works because getQuery selects each non-base column aliased by exactly that name. A
		// base column also resolves, since the base class aliases it with the same name.
		return Expressions.numberPath(colunaFato.getType(), alias, colunaFato.getMetadata().getName());
	}

	/**
	 * The flag column of a yes/no question of the form.
	 */
	public static NumberPath<Integer> flag(DynamicSelector<?> pergunta) {
		// Throws NullPointerException naming the question when it has no flag column mapped.
		return Objects.requireNonNull(FLAGS.get(pergunta), () -> "Sem coluna do fato para a pergunta " + pergunta.getLabel());
	}

	/**
	 * The flag column of a detail answer (PerguntaDetalheDbEnum id).
	 */
	public static NumberPath<Integer> detalhe(Long idDetalhe) {
		// Throws NullPointerException naming the id when no flag column exists for that answer.
		return Objects.requireNonNull(DETALHES.get(idDetalhe), () -> "Sem coluna do fato para a resposta " + idDetalhe);
	}

	/**
	 * The dimension a selector filters by.
	 */
	public static Dimensao dimensao(DynamicSelector<?> seletor) {
		// Throws NullPointerException naming the filter when it is not a dimension filter.
		return Objects.requireNonNull(DIMENSOES.get(seletor), () -> "Sem dimensão para o filtro " + seletor.getLabel());
	}

	@Override
	public SQLQuery<Tuple> getQuery(RelatorioFichaSeletor selectors) {
		// Takes every fact column except the five the base class already aliases, which keeps
		// aliases unique in the sub-query. coDimMunicipio is not in COLUNAS_BASE, so it appears
		// once, here. The raw cast only satisfies the generics of ExpressionUtils.as.
		Expression<?>[] colunas = tbFatCadIndividual.getColumns().stream()
				.filter(coluna -> !COLUNAS_BASE.contains(coluna.getMetadata().getName()))
				.map(coluna -> ExpressionUtils.as((Expression) coluna, coluna.getMetadata().getName()))
				.toArray(Expression<?>[]::new);
		// The base query applies the period, municipality, unit, team, professional and CBO
		// filters from the selector.
		SQLQuery<Tuple> query = getQuery(selectors, tbFatCadIndividual,
				tbFatCadIndividual.coDimTempo, tbFatCadIndividual.coDimMunicipio,
				tbFatCadIndividual.coDimUnidadeSaude, tbFatCadIndividual.coDimEquipe,
				tbFatCadIndividual.coDimProfissional, tbFatCadIndividual.coDimCbo, colunas);
		// Each dynamic filter adds its own where, so all the filters are ANDed, while the values
		// inside one filter are ORed by qualquer. For example, Sexo ["0","1"] with diabetes [1]
		// gives (sex 0 or sex 1) and stDiabete = 1.
		for (Map.Entry<DynamicSelector<?>, List<?>> filtro : selectors.getDynamicSeletors().entrySet()) {
			query.where(filtro(filtro.getKey(), filtro.getValue(), selectors));
		}
		return query;
	}

	/**
	 * Rows matching any of the values chosen for the selector.
	 */
	private static Predicate filtro(DynamicSelector<?> seletor, List<?> valores, RelatorioFichaSeletor selectors) {
		// The order of these checks decides how a selector is read. A selector that is in no map
		// and is none of the special constants falls through to the last branch, which casts it to
		// DynamicSelectorOptions.
		if (FLAGS.containsKey(seletor)) {
			NumberPath<Integer> coluna = FLAGS.get(seletor);
			// Options.NULL_VALUE marks "not informed" and becomes IS NULL; any other value is
			// compared as an int, so 1 becomes flag = 1.
			return qualquer(valores, valor -> naoInformado(valor) ? coluna.isNull() : coluna.eq(((Number) valor).intValue()));
		}
		if (DIMENSOES.containsKey(seletor)) {
			return DIMENSOES.get(seletor).filtro(valores);
		}
		if (seletor == MICROAREA) {
			// NAO_INFORMADA matches rows without a micro-area; any other value is compared as the
			// micro-area string.
			return qualquer(valores, valor -> DynamicSelectorMicroAreaNaoInformada.NAO_INFORMADA.equals(valor) ? tbFatCadIndividual.nuMicroArea.isNull()
					: tbFatCadIndividual.nuMicroArea.eq((String) valor));
		}
		if (seletor == IDADE) {
			// Several age ranges are ORed, so a row matches if it falls within any one of them.
			return qualquer(valores, valor -> idade((RangeValueUnit<?>) valor, selectors));
		}
		if (seletor == VIVO_DADO_GLOBAL) {
			// TRUE keeps rows without a death date; any other value, FALSE included, keeps rows
			// that have one.
			return qualquer(valores, valor -> Boolean.TRUE.equals(valor) ? tbFatCadIndividual.dtObito.isNull() : tbFatCadIndividual.dtObito.isNotNull());
		}
		// the answers of a multiple-choice question: the flag of the answer set, or, for "não
		// informado", none of the flags of the question set
		List<Options.Option<?>> respostas = ((DynamicSelectorOptions<?>) seletor).getOptions().getOptions().stream()
				.filter(opcao -> !naoInformado(opcao.getValue())).collect(Collectors.toList());
		// Suppose a question has options A and B plus "não informado". Choosing "não informado"
		// gives flagA coalesce 0 = 0 and flagB coalesce 0 = 0, so a null flag counts as
		// unanswered. Choosing A gives flagA = 1.
		return qualquer(valores, valor -> naoInformado(valor)
				? ExpressionUtils.allOf(respostas.stream().map(opcao -> detalhe(((Number) opcao.getValue()).longValue()).coalesce(0).eq(0)).collect(Collectors.toList()))
				: detalhe(((Number) valor).longValue()).eq(1));
	}

	private static boolean naoInformado(Object valor) {
		// Only numeric values can match. String values, such as the sex codes or micro-areas, are
		// never treated as not informed here, so their branches handle that case themselves.
		return valor instanceof Number && ((Number) valor).intValue() == Options.NULL_VALUE.intValue();
	}

	private static Predicate qualquer(List<?> valores, Function<Object, Predicate> predicado) {
		// ORs the predicate built for each chosen value.
		return ExpressionUtils.anyOf(valores.stream().map(predicado).collect(Collectors.toList()));
	}

	/**
	 * Age at the last day of the period (today without a period) from inicio to fim, both included.
	 */
	private static Predicate idade(RangeValueUnit<?> faixa, RelatorioFichaSeletor selectors) {
		// Without a period, the reference date is today.
		LocalDate referencia = selectors.getPeriodo() == null ? LocalDate.now()
				: new Date(selectors.getPeriodo().getDateFinal().getTime()).toLocalDate();
		int inicio = ((Number) faixa.getInicio()).intValue();
		int fim = ((Number) faixa.getFim()).intValue();
		// Take inicio 18, fim 20 years and reference date R. The predicate is birth > R minus 21
		// years and birth <= R minus 18 years. Someone turning 18 on R is included; someone
		// turning 21 on R is not. The range's unit supplies the ChronoUnit, so months or days work
		// the same way.
		return tbFatCadIndividual.dtNascimento.gt(Date.valueOf(referencia.minus(fim + 1L, faixa.getUnidade().getChronoUnit())))
				.and(tbFatCadIndividual.dtNascimento.loe(Date.valueOf(referencia.minus(inicio, faixa.getUnidade().getChronoUnit()))));
	}

	/**
	 * The dimension of a filter: the column of the fact and the table it points to (key, source code
	 * nu_identificador, description). The values chosen for a static dimension are source codes,
	 * for a dynamic one (dinamica) keys.
	 */
	public static final class Dimensao {

		/**
		 * The fact's foreign key that the predicate filters.
		 */
		public final NumberPath<Long> colunaFato;
		public final RelationalPath<?> tabela;
		/**
		 * Dimension key returned by the sub-select of a static dimension.
		 */
		public final NumberPath<Long> chave;
		/**
		 * Source code column that the chosen codes of a static dimension are compared against.
		 */
		public final StringPath identificador;
		/**
		 * A StringExpression rather than a path, so that a computed text such as the OCUPACAO
		 * concatenation fits.
		 */
		public final StringExpression descricao;
		/**
		 * true means the chosen values are dimension keys; false means they are source codes.
		 */
		public final boolean dinamica;

		/**
		 * Package-private, so dimensions are created only within this package, as the static block
		 * does.
		 */
		Dimensao(NumberPath<Long> colunaFato, RelationalPath<?> tabela, NumberPath<Long> chave, StringPath identificador, StringExpression descricao,
				boolean dinamica) {
			this.colunaFato = colunaFato;
			this.tabela = tabela;
			this.chave = chave;
			this.identificador = identificador;
			this.descricao = descricao;
			this.dinamica = dinamica;
		}

		/**
		 * Values may come as DimensaoSearchDto entries or as bare values, and both forms are
		 * accepted.
		 */
		private Predicate filtro(List<?> valores) {
			if (dinamica) {
				// Dynamic: a DTO gives its id, any other value is read as a number, and the keys
				// go straight into IN.
				return colunaFato.in(valores.stream().map(valor -> valor instanceof DimensaoSearchDto ? ((DimensaoSearchDto) valor).getId()
						: ((Number) valor).longValue()).collect(Collectors.toList()));
			}
			// Static: a DTO gives its nuIdentificador, any other value is cast to String.
			List<String> codigos = valores.stream().map(valor -> valor instanceof DimensaoSearchDto ? ((DimensaoSearchDto) valor).getNuIdentificador()
					: (String) valor).collect(Collectors.toList());
			// The codes are turned into keys by a sub-select on the dimension table, so the fact
			// is filtered without joining that table.
			return colunaFato.in(SQLExpressions.select(chave).from(tabela).where(identificador.in(codigos)));
		}
	}
}
