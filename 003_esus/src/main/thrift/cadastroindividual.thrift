// Cadastro individual (FCI). As respostas de várias opções (crianças de 0 a 9 anos, deficiências,
// doenças, origem da alimentação, higiene) são listas de ids de PerguntaDetalheDbEnum.
include "common.thrift"

namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.cadastroindividual

struct IdentificacaoUsuarioCidadaoThrift {
	1: optional string cnsCidadao;
	2: optional string cpfCidadao;
	3: optional string cnsResponsavelFamiliar;
	4: optional string cpfResponsavelFamiliar;
	5: optional string nomeCidadao;
	6: optional string nomeSocial;
	7: optional string numeroNisPisPasep;
	8: optional string nomeMaeCidadao;
	9: optional bool desconheceNomeMae;
	10: optional string nomePaiCidadao;
	11: optional bool desconheceNomePai;
	12: optional i64 dataNascimentoCidadao;
	13: optional i64 sexoCidadao;
	14: optional i64 racaCorCidadao;
	15: optional i64 etnia;
	16: optional i64 nacionalidadeCidadao;
	17: optional i64 paisNascimento;
	18: optional string codigoIbgeMunicipioNascimento;
	19: optional i64 dtNaturalizacao;
	20: optional string portariaNaturalizacao;
	21: optional i64 dtEntradaBrasil;
	22: optional string telefoneCelular;
	23: optional string emailCidadao;
	24: optional string microArea;
	25: optional bool stForaArea;
	26: optional bool statusEhResponsavel;
	27: optional bool stCidadaoNaoPossuiCpf;
	28: optional i64 justificativaCidadaoNaoPossuiCpf;
	29: optional string numeroDnv;
	30: optional i64 estadoCivil;
	31: optional i64 tipoSanguineo;
	32: optional bool stCidadaoAldeado;
	33: optional i64 aldeia;
	34: optional i64 dsei;
	35: optional i64 poloBase;
}

struct CadastroIndividualThrift {
	1: optional IdentificacaoUsuarioCidadaoThrift identificacaoUsuarioCidadao;
	2: optional common.UnicaLotacaoHeaderThrift headerTransport;
	3: optional string uuid;
	4: optional string uuidFichaOriginadora;
	5: optional i32 tpCdsOrigem;
	6: optional bool statusTermoRecusa;
	7: optional bool statusGeradoAutomaticamente;
	8: optional bool statusInativo;
	// informações sociodemográficas
	9: optional i64 tipoEscolaridade;
	10: optional string cboCidadao;
	11: optional i64 situacaoTrabalho;
	12: optional bool frequentaCreche;
	13: optional list<i64> responsavelPorCrianca;
	14: optional bool frequentaCuidador;
	15: optional bool participaGrupoComunitario;
	16: optional bool planoSaudePrivado;
	17: optional bool comunidadeTradicional;
	18: optional i64 povoComunidadeTradicional;
	19: optional list<i64> deficiencias;
	20: optional bool stInformarOrientacaoSexual;
	21: optional i64 orientacaoSexual;
	22: optional bool stInformarIdentidadeGenero;
	23: optional i64 identidadeGenero;
	24: optional i64 relacaoParentesco;
	25: optional bool stBeneficioBolsaFamilia;
	26: optional bool stBeneficioCestaAlimento;
	27: optional bool stBeneficioLeiteNaoHumano;
	28: optional bool stBeneficioNaoRecebe;
	29: optional bool stBeneficioOutros;
	30: optional bool stBeneficioAposentado;
	31: optional bool stBeneficioPrestContinuada;
	32: optional bool stAtendimentoSocioeducativo;
	33: optional i64 tipoAtendimentoSocioeducativo;
	34: optional i64 tempoAtendimentoSocioeducativo;
	35: optional bool comeuAlgunsAlimentosQueTinhaDinheiroAcabou;
	36: optional bool alimentosAcabaramAntesTerDinheiroComprarMais;
	// condições de saúde
	37: optional bool gestante;
	38: optional string maternidadeReferencia;
	39: optional i64 situacaoPeso;
	40: optional bool fumante;
	41: optional bool alcool;
	42: optional bool outraDroga;
	43: optional bool hipertensaoArterial;
	44: optional bool diabete;
	45: optional bool avc;
	46: optional bool infarto;
	47: optional bool doencaCardiaca;
	48: optional list<i64> doencasCardiacas;
	49: optional bool problemaRins;
	50: optional list<i64> problemasRins;
	51: optional bool doencaRespiratoria;
	52: optional list<i64> doencasRespiratorias;
	53: optional bool hanseniase;
	54: optional bool tuberculose;
	55: optional bool cancer;
	56: optional bool internacao12;
	57: optional string causaInternacao12;
	58: optional bool tratamentoPsiquiatra;
	59: optional bool acamado;
	60: optional bool domiciliado;
	61: optional bool usaPlantaMedicinal;
	62: optional string plantasMedicinais;
	63: optional bool pic;
	64: optional string outraCondicao1;
	65: optional string outraCondicao2;
	66: optional string outraCondicao3;
	// em situação de rua
	67: optional bool moradorRua;
	68: optional i64 tempoMoradorRua;
	69: optional bool recebeBeneficio;
	70: optional bool referenciaFamiliar;
	71: optional i64 frequenciaAlimentacao;
	72: optional list<i64> origemAlimentacao;
	73: optional bool acompanhadoInstituicao;
	74: optional string instituicaoAcompanha;
	75: optional bool visitaFamiliarFrequente;
	76: optional string grauParentescoFamiliarVisita;
	77: optional bool higienePessoalAcesso;
	78: optional list<i64> higienePessoal;
	// saída do cidadão do cadastro
	79: optional i64 motivoSaida;
	80: optional i64 dataObito;
	81: optional string numeroDo;
}
